package com.galtenor.kxqp.util

import android.content.Context
import com.calsatra.android.store.DataStore2

open class AppContextHolder {
    companion object {
        /**
         * Returns whatever DataStore2.getVipTempoEnd gives; nothing is cached here.
         */
        fun getContext(): Context {
            return DataStore2.getVipTempoEnd()
        }
    }

}
