/*
 * Offers two mutually exclusive choices for whether history is cleared automatically: the first
 * row turns auto-clear on and the second turns it off. The stored DataStore2.isAutoClear value
 * decides which row shows the check image at start. Each tap updates the images before saving the
 * choice.
 */
package com.calsatra.android.ui3

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.calsatra.android.R
import com.calsatra.android.store.DataStore2

class ChooseClearTypeActivity : BaseActivity() {
    private lateinit var flag1Layout: LinearLayout
    private lateinit var flag2Layout: LinearLayout
    private lateinit var ivFlag1: ImageView
    private lateinit var ivFlag2: ImageView

    override fun getStatusBarColorRes(): Int = R.color.appBackgroundDarker
    override fun getNavigationBarColorRes(): Int = R.color.appBackgroundDarker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_clear_type)
        forceSetUpInsets()
        setUpActionBar()

        flag1Layout = findViewById(R.id.flag1_layout)
        flag2Layout = findViewById(R.id.flag2_layout)
        ivFlag1 = findViewById(R.id.iv_flag1)
        ivFlag2 = findViewById(R.id.iv_flag2)

        updateFlagImages(DataStore2.isAutoClear())

        flag1Layout.setOnClickListener { v -> onFlag1Click(v) }
        flag2Layout.setOnClickListener { v -> onFlag2Click(v) }
    }

    private fun onFlag1Click(v: View) {
        setCleanAuto(true)
    }

    private fun onFlag2Click(v: View) {
        setCleanAuto(false)
    }

    private fun setCleanAuto(auto: Boolean) {
        updateFlagImages(auto)
        DataStore2.setAutoClear(auto)
    }

    private fun updateFlagImages(auto: Boolean) {
        // Passing 0 clears the image, so exactly one row carries R.drawable.poc at a time; with
        // auto true, row one shows it and row two is empty.
        ivFlag1.setImageResource(if (auto) R.drawable.poc else 0)
        ivFlag2.setImageResource(if (auto) 0 else R.drawable.poc)
    }
}
