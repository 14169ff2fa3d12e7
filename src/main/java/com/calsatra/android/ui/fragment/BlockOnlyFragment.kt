/*
 * Lets the user choose between two display modes, "all" and "only", through a radio group backed
 * by NodeManager.TouchState. When the view is created, the stored flag selects the matching
 * button. After that, each change in selection writes the flag straight back, so the stored state
 * and the UI stay in step without a save step.
 */
package com.calsatra.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.calsatra.android.R
import com.calsatra.android.node.NodeManager

class BlockOnlyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_blocked_only, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RadioGroup>(R.id.rgMode).also {
            // The initial check happens before the listener is attached, so restoring the stored
            // mode doesn't write it again.
            it.check(if (NodeManager.TouchState.isShowAll()) R.id.rb_all else R.id.rb_only)
            // Store the chosen mode as soon as the selection changes
            it.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_all -> {
                        NodeManager.TouchState.setShowAll(true)
                    }

                    R.id.rb_only -> {
                        NodeManager.TouchState.setShowAll(false)
                    }
                }
            }
        }
    }

    companion object
}
