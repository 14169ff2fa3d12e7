/*
 * Shows one of two child screens in the server_fragment container, chosen by
 * DataStore2.isVipCheckPassed(): a server grid when the check passes and a VIP payment screen
 * otherwise. The choice is made when the view is created and made again whenever DataStore2
 * reports a change to the key from PrefKeys.getEncodedKeyM(). The listener is added in
 * onViewCreated and removed in onDestroyView.
 */
package com.calsatra.android.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calsatra.android.R
import com.calsatra.android.agreement.LocationAndVipFragment as ServerGridFragment
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PrefKeys
import com.calsatra.android.vip.VipPayFragment

class ServerTabFragment : Fragment(), ChangeListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.server_tab, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DataStore2.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = if (DataStore2.isVipCheckPassed()) {
            ServerGridFragment()
        } else {
            VipPayFragment()
        }
        childFragmentManager.beginTransaction().replace(R.id.server_fragment, fragment).commit()
        DataStore2.addListener(this)
    }

    override fun onKeyChanged(key: String) {
        // Skips while state is saved, since commit() then throws IllegalStateException; in that
        // case no swap happens for this change.
        if (isStateSaved || key != PrefKeys.getEncodedKeyM()) {
            return
        }
        if (DataStore2.isVipCheckPassed()) {
            childFragmentManager.beginTransaction().replace(R.id.server_fragment, ServerGridFragment()).commit()
        } else {
            childFragmentManager.beginTransaction().replace(R.id.server_fragment, VipPayFragment()).commit()
        }
    }
}
