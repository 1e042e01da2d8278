package infrared

import android.content.Context
import com.htc.manager.ConsumerIrManagerCompat
import core.IrBrand
import core.PanasonicKey
import core.PanasonicKeyRemote

/**
 * Sends each key through the phone's infrared emitter. Only Panasonic's codes are here, so other
 * brands transmit nothing.
 */
class InfraredRemote(context: Context, private val brand: IrBrand) : PanasonicKeyRemote() {

    private val irManager = ConsumerIrManagerCompat(context)

    override fun send(key: PanasonicKey) {
        if (brand == IrBrand.PANASONIC) {
            irManager.transmit(PanasonicKey.FREQUENCY, key.pattern())
        }
    }
}
