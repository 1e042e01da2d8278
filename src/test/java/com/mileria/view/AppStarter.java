/*
 * Launches the phone flow (SplashScreen, then HomeTelec) and the watch's MainActivity under
 * Robolectric with native graphics, and passes each screen to show. The phone path builds the
 * splash from the package's launch intent and drains the main looper. It then builds HomeTelec
 * from the intent the splash recorded, because Robolectric only records activity starts and never
 * performs them. show prints a one-line label and tries to save a 1080x1920 PNG of the window.
 */
package com.mileria.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvaren.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the apps under Robolectric as the launcher would (see README); an example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    @Test
    public void phone() {
        // The package manager's launch intent gives the splash the same action and category that
        // the launcher icon would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mileria.view");
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        show(splash);
        // Runs every task already queued on the main thread, so the splash's start of its
        // successor has happened before the recorded intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        show(Robolectric.buildActivity(HomeTelec.class, next).setup().get());
    }

    @Test
    public void watch() {
        // The watch screen has no splash, so the launcher intent is assembled by hand and names
        // MainActivity in this package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mileria.view", MainActivity.class.getName());
        show(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
    }

    /**
     * The label is the simple class name, then " with " and the simple name of each fragment the
     * support manager holds, then the quoted text of R.id.message when the layout has that view.
     */
    private static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        String shown = name;
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                shown += " with " + fragment.getClass().getSimpleName();
            }
        }
        TextView message = activity.findViewById(R.id.message);
        if (message != null) {
            shown += ": \"" + message.getText() + "\"";
        }
        System.out.println("Screen: " + shown);
        try {
            // The decor view is measured and laid out at exactly the bitmap's size, so the drawing
            // fills the 1080x1920 picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file is relative to the working directory and named only by the activity, so a
            // later run overwrites the earlier picture.
            File file = new File("target", name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }
}
