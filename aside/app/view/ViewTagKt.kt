package app.view

import android.view.View

/**
 * Stores [value] as this view's tag under [ViewTagIds.tag].
 */
fun View.setViewTag(value: ViewTagValue) = setTag(ViewTagIds.tag, value)
