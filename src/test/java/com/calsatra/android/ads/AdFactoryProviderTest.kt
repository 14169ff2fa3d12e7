/*
 * Maps platform ids 9, 102, 107 and 9999 to their SDK singletons, initialises all four and checks
 * that each one reports ready. The second test checks that id 9 gets no factory while ads are
 * disabled, and that id 1 and null get none.
 */
package com.calsatra.android.ads

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adcontrol.AdSdkInitializer
import com.calsatra.android.admob.AdMobFactory
import com.calsatra.android.adrevenue.LevelPlayProvider
import com.calsatra.android.topon.TopOnSdkInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E3: the mediation SDK is picked and initialised by its platform id. */
@RunWith(RobolectricTestRunner::class)
class AdFactoryProviderTest {

    @Test
    fun eachPlatformIdInitialisesItsSdkOnce() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        AdDataStore.setAdEnabled(true)
        val factories = listOf(9, 102, 107, 9999).map { AdFactoryProvider.getFactoryByType(it)!! }
        assertSame(AdMobFactory.getInstance(), factories[0])
        assertSame(LevelPlayProvider.instance, factories[1])
        assertSame(TopOnSdkInitializer.instance, factories[2])
        assertSame(AdSdkInitializer.getInstance(), factories[3])
        var ready = 0
        // Each init callback adds one; after 20 looper idles the count must be 4, one per factory.
        factories.forEach { AdFactoryProvider.initFactory(context, it) { ready++ } }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(4, ready)
        assertTrue(factories.all { it.isInitialized() })
        // Only the first three are asked for a presenter; the 9999 factory is not checked for one.
        assertTrue(factories.take(3).all { it.createPresenter() != null })
    }

    @Test
    fun admobIsOffWithoutConsentAndUnknownIdsHaveNoSdk() {
        AdDataStore.setAdEnabled(false)
        assertNull(AdFactoryProvider.getFactoryByType(9))
        assertNull(AdFactoryProvider.getFactoryByType(1))
        assertNull(AdFactoryProvider.getFactoryByType(null))
    }
}
