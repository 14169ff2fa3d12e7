/*
 * Shows a radio group bound to DataStore.blockedOnly: one button stands for true and the other for
 * false, and selecting either stores the choice at once. A companion instance reference is set
 * once the view exists and cleared in onDestroy.
 */
package com.calsatra.android.nodelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.github.shadowsocks.preference.DataStore

class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131558543, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored DataStore.blockedOnly flag is applied before the listener is attached, so restoring
        // it writes nothing back.
        view.findViewById<RadioGroup>(2131362955).check(if (DataStore.blockedOnly) 2131362870 else 2131362871)
        view.findViewById<RadioGroup>(2131362955).setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            when (checkedId) {
                2131362870 -> DataStore.blockedOnly = true
                2131362871 -> DataStore.blockedOnly = false
            }
        }
        instance = this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    companion object {
        private var instance: SettingsFragment? = null
    }
}
