package infrared

import android.content.Context
import android.hardware.ConsumerIrManager
import core.IrBrand
import core.PanasonicKey
import core.PanasonicKeyRemote

/**
 * Sends each key through the phone's infrared emitter. Only Panasonic's codes are here, so other
 * brands transmit nothing.
 */
class InfraredRemote(context: Context, private val brand: IrBrand) : PanasonicKeyRemote() {

    private val irManager = context.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager

    override fun send(key: PanasonicKey) {
        if (brand == IrBrand.PANASONIC) {
            irManager.transmit(PanasonicKey.FREQUENCY, key.pattern())
        }
    }
}
