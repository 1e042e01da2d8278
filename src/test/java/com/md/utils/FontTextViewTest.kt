/*
 * Checks how FontTextView takes its typeface and letter spacing from XML attributes, and the
 * span-based spacing that buildSpacedText produces. Typefaces are compared through their shadow's
 * family name, which holds the font path that was given.
 */
package com.md.utils

import android.text.SpannableStringBuilder
import android.text.style.ScaleXSpan
import com.shared.resources.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FontTextViewTest {

    @Test
    fun fontsComeFromTheAttributesAndSwitchOnSelection() {
        // Two names for the one test font, so the two typefaces can be told apart.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.ttfNameTextView, "DejaVuSans.ttf")
            .addAttribute(R.attr.ttfNameTextViewSelected, "./DejaVuSans.ttf")
            .build()
        val view = FontTextView(RuntimeEnvironment.getApplication(), attrs)
        val font = { shadowOf(view.typeface).fontDescription.familyName }
        // Selecting the view switches to the selected font, and clearing selection restores the
        // normal one.
        assertEquals("DejaVuSans.ttf", font())
        view.isSelected = true
        assertEquals("./DejaVuSans.ttf", font())
        view.isSelected = false
        assertEquals("DejaVuSans.ttf", font())
    }

    @Test
    fun theLetterSpacingAttributeIsApplied() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.letterSpacing, "0.2").build()
        // The attribute value reaches letterSpacing exactly, hence the zero tolerance.
        assertEquals(0.2f, FontTextView(RuntimeEnvironment.getApplication(), attrs).letterSpacing, 0f)
    }

    @Test
    fun spanFallbackPutsAScaledNoBreakSpaceBetweenLetters() {
        val spaced = FontTextView.buildSpacedText("abc", 2f)
        // A no-break space goes between each pair of letters, so 'abc' becomes five characters
        // with spaces at 1 and 3, and each space is scaled by the factor.
        assertEquals("a\u00A0b\u00A0c", spaced.toString())
        val spans = spaced.getSpans(0, spaced.length, ScaleXSpan::class.java)
        assertEquals(listOf(1, 3), spans.map { spaced.getSpanStart(it) }.sorted())
        assertTrue(spans.all { it.scaleX == 2f && spaced.getSpanEnd(it) == spaced.getSpanStart(it) + 1 })
        // A single letter or null passes through without spaces, and a SpannableStringBuilder
        // input is returned as the same instance.
        assertEquals("a", FontTextView.buildSpacedText("a", 2f).toString())
        assertNull(FontTextView.buildSpacedText(null, 2f))
        val builder = SpannableStringBuilder("xy")
        assertSame(builder, FontTextView.buildSpacedText(builder, 2f))
    }
}
