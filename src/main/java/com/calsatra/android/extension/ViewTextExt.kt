package com.calsatra.android.extension

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

/** A click listener that ignores repeated rapid taps (see ClickThrottle). */
fun setSafeClickListener(view: View, onClick: (View) -> Unit) {
    view.setOnClickListener { if (!it.isFastClick()) onClick(it) }
}

fun addUnderline(textView: TextView) {
    textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun setUnderlineText(textView: TextView, text: String) {
    textView.text = SpannableString(text).apply { setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

/** An optional number as event text: "-" when absent. */
fun toDisplayString(value: Int?): String = value?.toString() ?: "-"
