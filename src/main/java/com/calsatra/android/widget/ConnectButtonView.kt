package com.calsatra.android.widget

/**
 * The main screen's big connect button (MainFragment's binding.connectButton): the rotating ring
 * view, with states 0 idle, 1 connecting, 2 connected.
 */
typealias ConnectButtonView = com.landerex.widget.ConnectRotateView
