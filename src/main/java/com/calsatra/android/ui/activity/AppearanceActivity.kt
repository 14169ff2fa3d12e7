/*
 * Lets the user pick dark or light appearance with two clickable rows, the start row for dark and
 * the end row for light, each with an image and text whose selected state mirrors the stored mode.
 * Tapping the unselected row saves the new mode in DataStore2, swaps all four selected states,
 * applies the mode through App and logs the direction of the switch.
 */
package com.calsatra.android.ui.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.landerex.App
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import com.calsatra.android.databinding.BaseImageRelativeBinding
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.ui3.BaseActivity

class AppearanceActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: BaseImageRelativeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_appearance)
        forceSetUpInsets()
        applyThemeState()
    }

    private fun applyThemeState() {
        setUpActionBar()

        // A null stored value is treated as false, so the end (light) row starts selected.
        binding.startImage.isSelected = DataStore2.isDarkModeEnabled() ?: false
        binding.titleText.isSelected = DataStore2.isDarkModeEnabled() ?: false
        binding.endImage.isSelected = !(DataStore2.isDarkModeEnabled() ?: false)
        binding.subtitleText.isSelected = !(DataStore2.isDarkModeEnabled() ?: false)

        binding.startLayout.setOnClickListener(this)
        binding.endLayout.setOnClickListener(this)

    }

    //在此处理点击事件
    override fun onClick(v: View) {
        // Fast repeated taps are ignored, and tapping the row that is already selected does
        // nothing, so each switch is stored, applied and logged once per accepted tap.
        if (!v.isFastClick()) {
            when (v.id) {
                R.id.start_layout -> {
                    if (!binding.startImage.isSelected) {
                        DataStore2.setDarkModeEnabled(true)
                        binding.startImage.isSelected = true
                        binding.endImage.isSelected = false
                        binding.titleText.isSelected = true
                        binding.subtitleText.isSelected = false
                        App.applyDarkMode(true)
                        // The event is logged against the application instance, and its switch
                        // value names the direction: light2dark here, dark2light in the other
                        // branch.
                        Analytics.logEvent(
                            DataStore2.getApplicationInstance(), Analytics.getSwitchEvent(),
                            mutableMapOf("switch" to "light2dark")
                        )
                    }
                }

                R.id.end_layout -> {
                    if (!binding.endImage.isSelected) {
                        DataStore2.setDarkModeEnabled(false)
                        binding.endImage.isSelected = true
                        binding.startImage.isSelected = false
                        binding.subtitleText.isSelected = true
                        binding.titleText.isSelected = false
                        App.applyDarkMode(false)
                        Analytics.logEvent(
                            DataStore2.getApplicationInstance(), Analytics.getSwitchEvent(),
                            mutableMapOf("switch" to "dark2light")
                        )
                    }
                }
            }
        }
    }
}
