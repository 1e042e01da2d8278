package core

/**
 * The brands RemoteController can bind by infrared.
 */
enum class IrBrand {
    LG, SONY, SAMSUNG, TELEFUNKEN, TOSHIBA, GRUNDIG, TCL, PHILIPS, PANASONIC
}
