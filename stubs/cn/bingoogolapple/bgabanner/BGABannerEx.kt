// Stand-in for the BGABanner library's banner (cn.bingoogolapple:bga-banner, not served): the app's
// banner view, a BGABanner.
package cn.bingoogolapple.bgabanner

import android.content.Context
import android.util.AttributeSet

class BGABannerEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BGABanner(context, attrs, defStyleAttr)
