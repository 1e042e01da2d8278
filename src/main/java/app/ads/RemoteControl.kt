/*
 * Every method has a body, so a class such as NullRemoteControl implements the interface with no
 * overrides, and every call on it does nothing. Overriding a middle-tier method hides the bottom
 * tier from the top name that calls it. Several chains pass through names that differ from their
 * ends, so trace a chain before overriding anything in it.
 */
package app.ads

/**
 * One set of keys under three sets of names: the fragment's names default to the cursor names,
 * those default to the sendKey names, and those to nothing, so each remote overrides the set it
 * speaks.
 */
interface RemoteControl {
    fun keyLeft() = cursorLeft()
    fun keyOk() = confirm()
    fun keyRight() = cursorRight()
    fun keyDown() = cursorDown()
    fun keyUp() = cursorUp()
    fun keyBack() = back()
    fun keyRed() = redColour()
    fun keyGreen() = greenColour()
    fun keyYellow() = yellowColour()
    fun keyBlue() = blueColour()
    fun channelUp() = channelStepUp()
    fun channelDown() = channelStepDown()
    /**
     * menu() ends at sendKeyMenu() through goHome(). Only home() below reaches sendKeyHome().
     */
    fun menu() = goHome()
    /**
     * play() ends at sendKeyPlayAgain() through playPause(), and stop() ends at sendKeyStop()
     * through resume().
     */
    fun play() = playPause()
    fun stop() = resume()
    fun power() = standby()
    fun forward() = fastForward()
    /**
     * info() has no lower tier. It does nothing unless a remote overrides it directly, as
     * PanasonicRemote and PanasonicKeyRemote do.
     */
    fun info() {}

    fun cursorLeft() = sendKeyLeft()
    fun confirm() = sendKeySelect()
    fun cursorRight() = sendKeyRight()
    fun cursorDown() = sendKeyDown()
    fun cursorUp() = sendKeyUp()
    fun back() = sendKeyBack()
    fun redColour() = sendKeyRed()
    fun greenColour() = sendKeyGreen()
    fun yellowColour() = sendKeyYellow()
    fun blueColour() = sendKeyBlue()
    fun channelStepUp() = sendKeyChannelUp()
    fun channelStepDown() = sendKeyChannelDown()
    fun goHome() = sendKeyMenu()
    fun playPause() = sendKeyPlayAgain()
    fun resume() = sendKeyStop()
    fun standby() = sendKeyPower()
    fun fastForward() = sendKeyFastForward()
    /**
     * From here on the keys have no top-tier name. pause() ends at sendKeyPlay(), not at a method
     * named for pause.
     */
    fun pause() = sendKeyPlay()
    fun rewind() = sendKeyRewind()
    fun home() = sendKeyHome()
    fun source() = sendKeySourceAgain()
    fun volumeUp() = sendKeyVolumeUp()
    fun volumeDown() = sendKeyVolumeDown()
    fun mute() = sendKeyMute()
    fun record() = sendKeyRecord()
    fun digit0() = sendKey0()
    fun digit1() = sendKey1()
    fun digit2() = sendKey2()
    fun digit3() = sendKey3()
    fun digit4() = sendKey4()
    fun digit5() = sendKey5()
    fun digit6() = sendKey6()
    fun digit7() = sendKey7()
    fun digit8() = sendKey8()
    fun digit9() = sendKey9()

    /**
     * These bodies are empty, so a key that a remote never overrides is dropped without an error.
     */
    fun sendKeyLeft() {}
    fun sendKeySelect() {}
    fun sendKeyRight() {}
    fun sendKeyDown() {}
    fun sendKeyUp() {}
    fun sendKeyBack() {}
    fun sendKeyRed() {}
    fun sendKeyGreen() {}
    fun sendKeyYellow() {}
    fun sendKeyBlue() {}
    fun sendKeyChannelUp() {}
    fun sendKeyChannelDown() {}
    fun sendKeyMenu() {}
    fun sendKeyPlayAgain() {}
    fun sendKeyStop() {}
    fun sendKeyPower() {}
    fun sendKeyFastForward() {}
    fun sendKeyPlay() {}
    fun sendKeyRewind() {}
    fun sendKeyHome() {}
    fun sendKeySourceAgain() {}
    fun sendKeyVolumeUp() {}
    fun sendKeyVolumeDown() {}
    fun sendKeyMute() {}
    fun sendKeyRecord() {}
    fun sendKey0() {}
    fun sendKey1() {}
    fun sendKey2() {}
    fun sendKey3() {}
    fun sendKey4() {}
    fun sendKey5() {}
    fun sendKey6() {}
    fun sendKey7() {}
    fun sendKey8() {}
    fun sendKey9() {}
}
