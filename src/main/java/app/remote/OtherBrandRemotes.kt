package app.remote

import android.content.Context
import app.ads.RemoteControl

// The other brands' remotes that RemoteController names, in the smallest form that compiles. This
// app binds Panasonic devices only, so it does not reach them; their keys do nothing.

class SamsungRemote(context: Context, host: String) : RemoteControl
class SamsungTransitionRemote(host: String) : RemoteControl
class LgRemote(context: Context, host: String) : RemoteControl
class LgWebOsRemote(host: String) : RemoteControl
class SonyRemote(host: String) : RemoteControl
class SonyHttpRemote(host: String) : RemoteControl
class PhilipsHttpRemote(host: String) : RemoteControl
class TclRemote(host: String) : RemoteControl
class ContinentalRemote(host: String) : RemoteControl
class LiveboxRemote(host: String) : RemoteControl
