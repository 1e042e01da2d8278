// Stand-in for Fabric (io.fabric.sdk.android), which no registry here serves: accepts the kits the
// app starts and does nothing with them.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
