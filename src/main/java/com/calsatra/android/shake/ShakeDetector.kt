/*
 * Turns accelerometer events into shake callbacks. Each event's vector is scaled to units of g,
 * and its magnitude is compared with a fixed threshold. Every entry point first checks CrashShield
 * and passes any caught Throwable to it. Every event above the threshold calls onShake, with no
 * debounce.
 */
package com.calsatra.android.shake

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.calsatra.android.crash.CrashShield

class ShakeDetector() : SensorEventListener {
    interface ShakeListener {
        fun onShake()
    }

    companion object {
    }

    private var listener: ShakeListener? = null

    fun setListener(listener: ShakeListener?) {
        // An ignored instance returns without storing the new listener.
        if (CrashShield.isIgnored(this)) {
            return
        }
        try {
            this.listener = listener
        } catch (e:Throwable) {
            CrashShield.handleThrowable(e, this)
        }
    }

    override fun onAccuracyChanged(
        sensor: Sensor,
        accuracy: Int
    ) {
        if (CrashShield.isIgnored(this)) {
            return
        }
        try {
            // ignore
        } catch (e:Throwable) {
            CrashShield.handleThrowable(e, this)
        }
    }



    override fun onSensorChanged(event: SensorEvent) {
        if (CrashShield.isIgnored(this)) {
            return
        }
        try {
            // Without a listener, events are dropped before any arithmetic is done.
            if (null == listener) {
                return
            }
            // This reads three axis values, so values must hold at least three entries.
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val mAccelX: Double = x.div(SensorManager.GRAVITY_EARTH).toDouble()
            val mAccelY: Double = y.div(SensorManager.GRAVITY_EARTH).toDouble()
            val mAccelZ: Double= z.div(SensorManager.GRAVITY_EARTH).toDouble()
            // For example, a phone at rest reading (0, 0, 9.81) gives a magnitude of about 1 g.
            // Reporting needs more than 2.3 g, which is about 22.6 m/s² in total.
            val mAccelSquare: Double = mAccelX * mAccelX + mAccelY * mAccelY + mAccelZ * mAccelZ
            val mAccel = kotlin.math.sqrt(mAccelSquare)
            // total acceleration in units of g above which a shake is reported
            if (mAccel > 2.3) {
                listener!!.onShake()
            }
        } catch (e:Throwable) {
            CrashShield.handleThrowable(e, this)
        }
    }
}
