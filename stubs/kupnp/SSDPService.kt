// A small stand-in for the KUPnP library (kupnp.SSDPService), written from its callers
// (SearchActivity); the real library is not served by any registry.
package kupnp

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import rx.Emitter
import rx.Observable
import rx.schedulers.Schedulers

/**
 * SSDP discovery. The M-SEARCH goes to the system property `kupnp.ssdp.target` (host:port),
 * by default the SSDP multicast group 239.255.255.250:1900.
 */
object SSDPService {

    private const val MX = 2
    private const val SEARCH_WINDOW_MS = 3000L

    /**
     * Sends one M-SEARCH for ssdp:all, emits one [SsdpMessage] per answer received within the
     * search window, then completes. The socket work runs on the io scheduler; answers arriving
     * faster than they are consumed are buffered.
     */
    fun msearch(): Observable<SsdpMessage> = Observable.create<SsdpMessage>({ emitter ->
        val target = System.getProperty("kupnp.ssdp.target", "239.255.255.250:1900")
        val host = target.substringBeforeLast(':')
        val port = target.substringAfterLast(':').toInt()
        val request = ("M-SEARCH * HTTP/1.1\r\n" +
                "HOST: $host:$port\r\n" +
                "MAN: \"ssdp:discover\"\r\n" +
                "MX: $MX\r\n" +
                "ST: ssdp:all\r\n\r\n").toByteArray(Charsets.US_ASCII)

        val socket = DatagramSocket()
        // Unsubscribing closes the socket, which ends a pending receive.
        emitter.setCancellation { socket.close() }
        try {
            socket.send(DatagramPacket(request, request.size, InetAddress.getByName(host), port))
            val end = System.currentTimeMillis() + SEARCH_WINDOW_MS
            val buffer = ByteArray(8192)
            while (true) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) break
                socket.soTimeout = left.toInt()
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    break
                }
                emitter.onNext(SsdpMessage(String(packet.data, packet.offset, packet.length, Charsets.UTF_8)))
            }
            emitter.onCompleted()
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            socket.close()
        }
    }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
}
