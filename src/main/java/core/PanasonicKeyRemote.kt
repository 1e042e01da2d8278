/*
 * Each of the 36 PanasonicKey entries is sent by exactly one override here. Every bottom-tier
 * method of RemoteControl, plus info(), is covered, so a subclass gets the whole keypad by writing
 * send() alone.
 */
package core

import app.ads.RemoteControl

/**
 * A remote that speaks Panasonic keys: each key of RemoteControl sends its entry of PanasonicKey.
 */
abstract class PanasonicKeyRemote : RemoteControl {

    /**
     * Receives one key per call and decides how it travels. PanasonicHttpRemote, for example,
     * posts it over HTTP.
     */
    abstract fun send(key: PanasonicKey)

    override fun sendKeyLeft() = send(PanasonicKey.LEFT)
    override fun sendKeySelect() = send(PanasonicKey.ENTER)
    override fun sendKeyRight() = send(PanasonicKey.RIGHT)
    override fun sendKeyDown() = send(PanasonicKey.DOWN)
    override fun sendKeyUp() = send(PanasonicKey.UP)
    /**
     * Select sends ENTER and Back sends RETURN, Panasonic's names for these keys.
     */
    override fun sendKeyBack() = send(PanasonicKey.RETURN)
    override fun sendKeyRed() = send(PanasonicKey.RED)
    override fun sendKeyGreen() = send(PanasonicKey.GREEN)
    override fun sendKeyYellow() = send(PanasonicKey.YELLOW)
    override fun sendKeyBlue() = send(PanasonicKey.BLUE)
    override fun sendKeyChannelUp() = send(PanasonicKey.CH_UP)
    override fun sendKeyChannelDown() = send(PanasonicKey.CH_DOWN)
    override fun sendKeyMenu() = send(PanasonicKey.MENU)
    /**
     * sendKeyPlayAgain sends PLAY and sendKeyPlay sends PAUSE. RemoteControl routes play() to the
     * first and pause() to the second.
     */
    override fun sendKeyPlayAgain() = send(PanasonicKey.PLAY)
    override fun sendKeyStop() = send(PanasonicKey.STOP)
    override fun sendKeyPower() = send(PanasonicKey.POWER)
    override fun sendKeyFastForward() = send(PanasonicKey.FF)
    override fun sendKeyPlay() = send(PanasonicKey.PAUSE)
    override fun sendKeyRewind() = send(PanasonicKey.REW)
    override fun sendKeyHome() = send(PanasonicKey.HOME)
    /**
     * The source key sends INPUT, whose NRC name is NRC_CHG_INPUT-ONOFF.
     */
    override fun sendKeySourceAgain() = send(PanasonicKey.INPUT)
    override fun sendKeyVolumeUp() = send(PanasonicKey.VOL_UP)
    override fun sendKeyVolumeDown() = send(PanasonicKey.VOL_DOWN)
    override fun sendKeyMute() = send(PanasonicKey.MUTE)
    override fun sendKeyRecord() = send(PanasonicKey.REC)
    override fun sendKey0() = send(PanasonicKey.D0)
    override fun sendKey1() = send(PanasonicKey.D1)
    override fun sendKey2() = send(PanasonicKey.D2)
    override fun sendKey3() = send(PanasonicKey.D3)
    override fun sendKey4() = send(PanasonicKey.D4)
    override fun sendKey5() = send(PanasonicKey.D5)
    override fun sendKey6() = send(PanasonicKey.D6)
    override fun sendKey7() = send(PanasonicKey.D7)
    override fun sendKey8() = send(PanasonicKey.D8)
    override fun sendKey9() = send(PanasonicKey.D9)
    /**
     * Overridden at the top tier, since RemoteControl has no sendKey method under info().
     */
    override fun info() = send(PanasonicKey.INFO)
}
