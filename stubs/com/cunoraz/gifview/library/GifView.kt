// Stand-in for the cunoraz GifView library (com.cunoraz:gifview, not served): a plain view that keeps
// whether it is playing; it decodes no GIF.
package com.cunoraz.gifview.library

import android.content.Context
import android.util.AttributeSet
import android.view.View

class GifView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    var isPlaying = false
        private set
    var gifResource = 0
        private set

    fun setGifResource(resId: Int) {
        gifResource = resId
    }

    fun play() {
        isPlaying = true
        invalidate()
    }
}
