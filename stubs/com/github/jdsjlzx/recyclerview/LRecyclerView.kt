// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served): a plain RecyclerView.
package com.github.jdsjlzx.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class LRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr)
