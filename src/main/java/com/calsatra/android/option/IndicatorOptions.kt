package com.calsatra.android.option

/** An indicator's layout: the gap between dots and the selected slider's width, in pixels. */
class IndicatorOptions {
    var sliderGap = 0f
    var sliderWidth = 0f
}
