package com.calsatra.android.extension

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Registers with the export flags (Context.RECEIVER_*) where the platform takes them.
 */
fun Context.registerReceiverWithFlags(receiver: BroadcastReceiver, filter: IntentFilter, flags: Int): Intent? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(receiver, filter, flags)
    else registerReceiver(receiver, filter)
