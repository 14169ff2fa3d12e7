// Stand-in for the BGABanner library's banner (cn.bingoogolapple:bga-banner, not served): a plain
// RelativeLayout, since the app only lays it out.
package cn.bingoogolapple.bgabanner

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class BGABannerEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr)
