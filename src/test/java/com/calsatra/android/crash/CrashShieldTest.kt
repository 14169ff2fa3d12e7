/*
 * Turns the crash shield on and feeds a shake detector whose listener counts and then throws. The
 * shield must mark the detector as ignored after that first failure, so a second identical event
 * never reaches the listener.
 */
package com.calsatra.android.crash

import android.hardware.Sensor
import android.hardware.SensorEvent
import com.calsatra.android.shake.ShakeDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** I3: once the shield is on, a shielded class that throws is kept alive and then left out. */
@RunWith(RobolectricTestRunner::class)
class CrashShieldTest {
    @Test
    fun aThrowingDetectorIsShieldedThenIgnored() {
        CrashShield.enable()
        var shakes = 0
        val detector = ShakeDetector()
        detector.setListener(object : ShakeDetector.ShakeListener {
            override fun onShake() { shakes++; throw IllegalStateException("listener failed") }
        })
        // One strong accelerometer reading on the z axis, expected to count as a shake on its own.
        val hard: SensorEvent = SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(0f, 0f, 40f)).build()

        detector.onSensorChanged(hard)
        assertTrue(CrashShield.isIgnored(detector))
        detector.onSensorChanged(hard)
        assertEquals(1, shakes)
    }
}
