/*
 * Exposes HighlightConstraintLayout's resource ids as plain values for the code that reads its tag
 * and XML attributes.
 */
package com.calsatra.android.res

import com.calsatra.android.R

/** The tag key HighlightConstraintLayout reads (R.id). */
object HighlightIds {
    val highlight_tag = R.id.highlight_tag
}

/** HighlightConstraintLayout's styleable: the attribute array and the index of each attribute. */
object HighlightStyleable {
    /**
     * Pass this array to obtainStyledAttributes. Each index below is a position in it and is only
     * valid on a TypedArray obtained with this array.
     */
    val attrs: IntArray = R.styleable.HighlightConstraintLayout
    val maskColor = R.styleable.HighlightConstraintLayout_maskColor
    val maskCornerRadius = R.styleable.HighlightConstraintLayout_maskCornerRadius
    val maskCornerRadiusY = R.styleable.HighlightConstraintLayout_maskCornerRadiusY
    val maskPaddingLeft = R.styleable.HighlightConstraintLayout_maskPaddingLeft
    val maskPaddingRight = R.styleable.HighlightConstraintLayout_maskPaddingRight
    val maskPaddingTop = R.styleable.HighlightConstraintLayout_maskPaddingTop
    val maskPaddingBottom = R.styleable.HighlightConstraintLayout_maskPaddingBottom
    val maskTopVisible = R.styleable.HighlightConstraintLayout_maskTopVisible
    val passThrough = R.styleable.HighlightConstraintLayout_passThrough
}
