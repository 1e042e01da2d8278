/*
 * Checks Utils' static helpers under Robolectric: reading streams and assets, a round trip through
 * one shared preferences file, launching an installed app, and converting dp to pixels. Every call
 * uses the real application context, and the preference test removes its file before checking the
 * defaults.
 */
package com.dalvaren.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.SequenceInputStream

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun eachLineEndsInNewlineAndReadingStopsWhenNotReady() {
        // Each line read is given a newline, so 'a\r\nb' comes back as 'a\nb\n'.
        assertEquals("a\nb\n", Utils.inputStreamAsString(ByteArrayInputStream("a\r\nb".toByteArray())))
        // The second part is not available until the first is used up, so it is not read.
        val late = SequenceInputStream(ByteArrayInputStream("a\n".toByteArray()), ByteArrayInputStream("b\n".toByteArray()))
        assertEquals("a\n", Utils.inputStreamAsString(late))
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", Utils.stringFromAsset("missing.txt", app))
    }

    @Test
    fun preferencesRoundTrip() {
        Utils.addPrefs(app, "p", "s", "v")
        Utils.addPrefs(app, "p", "n", null)
        Utils.addPrefsBoolean(app, "p", "b", true)
        Utils.addPrefsInt(app, "p", "i", 7)
        Utils.addPrefsLong(app, "p", "l", 9L)
        assertEquals("v", Utils.getPrefsString(app, "p", "s", "d"))
        // A null string value reads back as the text 'null', not as the default.
        assertEquals("null", Utils.getPrefsString(app, "p", "n", "d"))
        assertEquals(true, Utils.getPrefsBoolean(app, "p", "b", false))
        assertEquals(7, Utils.getPrefsInt(app, "p", "i", 0))
        assertEquals(9L, Utils.getPrefsLong(app, "p", "l", 0L))
        Utils.removePrefs(app, "p")
        assertEquals("d", Utils.getPrefsString(app, "p", "s", "d"))
        assertEquals(5, Utils.getPrefsInt(app, "p", "i", 5))
        // Without a context the lookups fall back: to the default, except the long's 0.
        assertEquals("d", Utils.getPrefsString(null, "p", "s", "d"))
        assertEquals(0L, Utils.getPrefsLong(null, "p", "l", 9L))
    }

    @Test
    fun anInstalledAppWithoutLauncherStartsNothing() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "tv.app"
            applicationInfo = ApplicationInfo().apply { packageName = "tv.app" }
        })
        // The call returns true for an installed package that has no launch intent, yet it starts
        // no activity.
        assertTrue(Utils.launchAppOrStore("tv.app", app))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dpToPxScalesByDensityAndTruncates() {
        // hdpi means density 1.5: 10dp gives 15px, and 3dp gives 4.5, truncated to 4.
        assertEquals(15, Utils.convertDpToPixel(10f, app))
        assertEquals(4, Utils.convertDpToPixel(3f, app))
    }
}
