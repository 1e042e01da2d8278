package app.remote

import app.ads.RemoteControl

/**
 * The remote bound while no device is: every key does nothing.
 */
class NullRemoteControl : RemoteControl
