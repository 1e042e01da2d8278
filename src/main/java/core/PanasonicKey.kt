package core

/**
 * Panasonic TV keys: the NRC name the network remote sends and the infrared function code
 * (Panasonic/Kaseikyo protocol, device 128; the media keys and Home answer on subdevice 9).
 */
enum class PanasonicKey(val nrc: String, val function: Int, val subdevice: Int = 0) {
    LEFT("NRC_LEFT-ONOFF", 78),
    RIGHT("NRC_RIGHT-ONOFF", 79),
    UP("NRC_UP-ONOFF", 74),
    DOWN("NRC_DOWN-ONOFF", 75),
    ENTER("NRC_ENTER-ONOFF", 73),
    RETURN("NRC_RETURN-ONOFF", 212),
    RED("NRC_RED-ONOFF", 112),
    GREEN("NRC_GREEN-ONOFF", 113),
    YELLOW("NRC_YELLOW-ONOFF", 114),
    BLUE("NRC_BLUE-ONOFF", 115),
    CH_UP("NRC_CH_UP-ONOFF", 52),
    CH_DOWN("NRC_CH_DOWN-ONOFF", 53),
    VOL_UP("NRC_VOLUP-ONOFF", 32),
    VOL_DOWN("NRC_VOLDOWN-ONOFF", 33),
    MUTE("NRC_MUTE-ONOFF", 50),
    MENU("NRC_MENU-ONOFF", 82),
    INFO("NRC_INFO-ONOFF", 57),
    INPUT("NRC_CHG_INPUT-ONOFF", 5),
    HOME("NRC_HOME-ONOFF", 149, 9),
    REC("NRC_REC-ONOFF", 197, 9),
    PLAY("NRC_PLAY-ONOFF", 192, 9),
    PAUSE("NRC_PAUSE-ONOFF", 193, 9),
    STOP("NRC_STOP-ONOFF", 194, 9),
    POWER("NRC_POWER-ONOFF", 61),
    REW("NRC_REW-ONOFF", 196, 9),
    FF("NRC_FF-ONOFF", 195, 9),
    D0("NRC_D0-ONOFF", 25),
    D1("NRC_D1-ONOFF", 16),
    D2("NRC_D2-ONOFF", 17),
    D3("NRC_D3-ONOFF", 18),
    D4("NRC_D4-ONOFF", 19),
    D5("NRC_D5-ONOFF", 20),
    D6("NRC_D6-ONOFF", 21),
    D7("NRC_D7-ONOFF", 22),
    D8("NRC_D8-ONOFF", 23),
    D9("NRC_D9-ONOFF", 24);

    /**
     * On/off durations in microseconds for ConsumerIrManager.transmit: header, the six bytes least
     * significant bit first (vendor 0x02 0x20, device, subdevice, function, their xor), stop mark
     * and gap.
     */
    fun pattern(): IntArray {
        val bytes = intArrayOf(0x02, 0x20, DEVICE, subdevice, function, DEVICE xor subdevice xor function)
        val pattern = mutableListOf(8 * UNIT, 4 * UNIT)
        for (b in bytes) {
            for (i in 0 until 8) {
                pattern += UNIT
                pattern += if ((b shr i) and 1 == 1) 3 * UNIT else UNIT
            }
        }
        pattern += UNIT
        pattern += 173 * UNIT
        return pattern.toIntArray()
    }

    /**
     * The "frequency,on,off,..." form the wear listener transmits.
     */
    fun irCode() = "$FREQUENCY," + pattern().joinToString(",")

    companion object {
        const val FREQUENCY = 37000
        private const val UNIT = 432
        private const val DEVICE = 128
    }
}
