// A small stand-in for the KUPnP library (kupnp.controlpoint.Device), written from its callers
// (SearchActivity, SelectActivity, RemoteController); the real library is not served by any registry.
package kupnp.controlpoint

/**
 * A UPnP device as read from its description; [host] is not in the description, callers set it.
 * [serviceList] holds the serviceType of each of the device's services.
 */
class Device(
    var friendlyName: String? = null,
    var host: String? = null,
    var manufacturer: String? = null,
    var modelName: String? = null,
    var modelDescription: String? = null,
    var deviceType: String? = null,
    var serviceList: List<String>? = null
)
