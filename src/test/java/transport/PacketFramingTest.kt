/*
 * Checks that PacketEncoder.frame writes the same bytes as protobuf's writeDelimitedTo for a run
 * of RemoteMessage values, then feeds those bytes to a PacketReader and expects each message back,
 * in order, through onMessage.
 */
package transport

import com.veltavo.atv.remote.Remotemessage.RemoteConfigure
import com.veltavo.atv.remote.Remotemessage.RemoteDeviceInfo
import com.veltavo.atv.remote.Remotemessage.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class PacketFramingTest {

    /** Empty, 1-, 2- and 3-byte length prefixes: protobuf's delimited form, read back whole. */
    @Test
    fun readerReadsBackEachFramedMessage() {
        // A varint length takes one byte below 128 and three from 16,384 up, so 20,000 model
        // characters force a three-byte prefix, while 0 yields the empty default message.
        val messages = listOf(0, 100, 200, 20_000).map { n ->
            if (n == 0) RemoteMessage.getDefaultInstance() else RemoteMessage.newBuilder().setRemoteConfigure(
                RemoteConfigure.newBuilder().setDeviceInfo(RemoteDeviceInfo.newBuilder().setModel("m".repeat(n)))
            ).build()
        }
        val framed = ByteArrayOutputStream()
        val delimited = ByteArrayOutputStream()
        for (m in messages) {
            framed.write(PacketEncoder().frame(m.toByteArray()))
            m.writeDelimitedTo(delimited)
        }
        assertArrayEquals(delimited.toByteArray(), framed.toByteArray())

        val read = mutableListOf<RemoteMessage>()
        object : PacketReader(ByteArrayInputStream(framed.toByteArray())) {
            override fun onMessage(message: ByteArray) { read += RemoteMessage.parseFrom(message) }
        }.run()
        // Protobuf messages compare by value, so this checks both content and order of what the
        // reader handed back.
        assertEquals(messages, read)
    }
}
