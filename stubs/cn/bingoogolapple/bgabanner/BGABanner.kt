// Stand-in for the BGABanner library's BGABanner (cn.bingoogolapple:bga-banner, not served): a ViewPager
// over the given views; on a guide, the enter view shows on the last page and the skip view on the others,
// and both call the delegate. Only the members the app calls.
package cn.bingoogolapple.bgabanner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

open class BGABanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    fun interface GuideDelegate {
        fun onClickEnterOrSkip()
    }

    private val viewPager = ViewPager(context)
    private var views: List<View> = emptyList()
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var enterView: View? = null
    private var skipView: View? = null

    init {
        viewPager.id = View.generateViewId()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateGuideViews(position)
        })
    }

    val currentItem: Int
        get() = viewPager.currentItem

    fun setData(views: List<View>) {
        this.views = ArrayList(views)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = this@BGABanner.views.size
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                this@BGABanner.views[position].also { (it.parent as? ViewGroup)?.removeView(it); container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        updateGuideViews(viewPager.currentItem)
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        pageChangeListener = listener
        listener?.let { viewPager.addOnPageChangeListener(it) }
    }

    /** Looks the enter and skip views up in the window (or page) holding this banner; a click on either calls the delegate. */
    fun setEnterSkipViewIdAndDelegate(enterResId: Int, skipResId: Int, delegate: GuideDelegate?) {
        enterView = if (enterResId != 0) rootView.findViewById(enterResId) else null
        skipView = if (skipResId != 0) rootView.findViewById(skipResId) else null
        enterView?.setOnClickListener { delegate?.onClickEnterOrSkip() }
        skipView?.setOnClickListener { delegate?.onClickEnterOrSkip() }
        updateGuideViews(viewPager.currentItem)
    }

    private fun updateGuideViews(position: Int) {
        val last = views.isEmpty() || position == views.size - 1
        enterView?.visibility = if (last) View.VISIBLE else View.GONE
        skipView?.visibility = if (last) View.GONE else View.VISIBLE
    }
}
