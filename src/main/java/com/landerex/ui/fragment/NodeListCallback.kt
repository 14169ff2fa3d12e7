package com.landerex.ui.fragment

import com.calsatra.android.prompt.PromptInfo
import com.calsatra.android.prompt.PromptListener

class NodeListCallback : PromptListener {
    /**
     * A null list is accepted and ignored.
     */
    override fun onPrompts(list: List<PromptInfo>?) {
        // Entries are iterated but not handled.
        list?.forEach { }
    }
}
