// A small stand-in for the KUPnP library (kupnp.controlpoint.ControlPointService), written from its
// callers (SearchActivity); the real library is not served by any registry.
package kupnp.controlpoint

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import rx.Observable
import rx.schedulers.Schedulers

object ControlPointService {

    private val client = OkHttpClient()

    /** The description service of the device answering at [baseUrl]. */
    fun getDeviceService(baseUrl: HttpUrl): DeviceService = DeviceService(client, baseUrl)
}

class DeviceService internal constructor(private val client: OkHttpClient, private val baseUrl: HttpUrl) {

    /**
     * Fetches the device description at [location] (resolved against the base URL) on the io
     * scheduler and emits it parsed; a non-2xx answer is an IOException.
     */
    fun getDeviceDescription(location: String): Observable<DeviceDescription> = Observable.fromCallable {
        val url = baseUrl.resolve(location) ?: throw IOException("Bad location: $location")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            parse(response.body()!!.byteStream())
        }
    }.subscribeOn(Schedulers.io())

    // <root><URLBase/>?<device>deviceType, friendlyName, manufacturer, modelName, modelDescription,
    // <serviceList><service><serviceType/>...</service></serviceList></device></root>
    private fun parse(input: InputStream): DeviceDescription {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        val root = factory.newDocumentBuilder().parse(input).documentElement
        val deviceElement = child(root, "device")
        val device = deviceElement?.let {
            Device(
                friendlyName = text(it, "friendlyName"),
                manufacturer = text(it, "manufacturer"),
                modelName = text(it, "modelName"),
                modelDescription = text(it, "modelDescription"),
                deviceType = text(it, "deviceType"),
                serviceList = child(it, "serviceList")?.let { list ->
                    children(list, "service").mapNotNull { service -> text(service, "serviceType") }
                }
            )
        }
        return DeviceDescription(text(root, "URLBase"), device)
    }

    private fun children(parent: Element, name: String): List<Element> {
        val nodes = parent.childNodes
        return (0 until nodes.length).map { nodes.item(it) }
            .filterIsInstance<Element>()
            .filter { (it.localName ?: it.nodeName) == name }
    }

    private fun child(parent: Element, name: String): Element? = children(parent, name).firstOrNull()

    private fun text(parent: Element, name: String): String? = child(parent, name)?.textContent?.trim()
}
