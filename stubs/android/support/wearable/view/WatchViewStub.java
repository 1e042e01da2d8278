// Stand-in for the old wearable support library's WatchViewStub, which no registry here serves;
// the watch screen only declares a field of this type.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
