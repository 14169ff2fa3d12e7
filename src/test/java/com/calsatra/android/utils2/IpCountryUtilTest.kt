package com.calsatra.android.utils2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.store.DataStore2
import com.landerex.ServersTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G14: the server's list of lookup services gives this address's country (127.0.0.1 is SG in the stand-in's table). */
@RunWith(RobolectricTestRunner::class)
class IpCountryUtilTest : ServersTest() {
    @Test
    fun theAddressResolvesToItsCountry() = runBlocking {
        ContextProvider.init(ApplicationProvider.getApplicationContext<Application>())
        var country: String? = null
        // The result is read right after this call returns, so the callback must have run by then.
        IpCountryUtil().fetchCountryWithCallback { country = it }
        assertEquals("SG", country)
        assertEquals("127.0.0.1", DataStore2.getIpAddress())
    }
}
