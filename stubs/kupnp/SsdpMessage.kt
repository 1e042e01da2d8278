// A small stand-in for the KUPnP library (kupnp.SsdpMessage), written from its callers
// (SearchActivity); the real library is not served by any registry.
package kupnp

import java.util.Locale

/**
 * One SSDP answer. [headers] holds its header lines with the names upper-cased (LOCATION, ST,
 * USN, SERVER...); the status line is left out.
 */
class SsdpMessage(text: String) {

    val headers: Map<String, String> = text.split("\r\n", "\n")
        .drop(1)
        .filter { it.contains(':') }
        .associate { it.substringBefore(':').trim().uppercase(Locale.US) to it.substringAfter(':').trim() }
}
