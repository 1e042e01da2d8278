// A small stand-in for the KUPnP library (kupnp.controlpoint.DeviceDescription), written from its
// callers (SearchActivity, SelectActivity); the real library is not served by any registry.
package kupnp.controlpoint

/**
 * A UPnP device description: its URLBase (null when the description has none) and its root device.
 */
class DeviceDescription(
    val urlBase: String? = null,
    var device: Device? = null
)
