package com.calsatra.android.ads5

import androidx.lifecycle.MutableLiveData

object StateConstants {
    val stateConnected: Int
        get() = STATE_CONNECTED

    val stateError: Int
        get() = STATE_ERROR

    val stateIdle: Int
        get() = STATE_IDLE

    /**
     * Starts at -1, which matches none of the idle, connected or error codes.
     */
    val stateLiveData = MutableLiveData(-1)
    val flagLiveData = MutableLiveData(false)

    /**
     * Posted by the drawer's free-coin item; the invite screen opens only where this is observed.
     */
    private val inviteLiveData = MutableLiveData<Boolean>()

    fun openInviteActivity(): MutableLiveData<Boolean> = inviteLiveData

    fun inviteEvent(): Boolean = true


    private const val STATE_IDLE = 0
    private const val STATE_CONNECTED = 1
    private const val STATE_ERROR = 2

}
