package com.calsatra.android.dns

import com.calsatra.android.endpoints.ServerAddress
import androidx.test.core.app.ApplicationProvider
import com.landerex.ServersTest
import com.quick.sdk.domain.strategy.adapter.DomainStrategyDefaultsAdapter
import com.quick.sdk.domain.strategy.adapter.FirebaseConfigAdapter
import com.quick.sdk.domain.strategy.api.FirebaseConfigProviderRegistry
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.UnknownHostException

/**
 * H5: with the old domain engine forced by remote config, an API host that does not resolve is asked again at its
 * configured direct IP, named by the Host header.
 */
@RunWith(RobolectricTestRunner::class)
class DomainInterceptorTest : ServersTest() {
    private val remoteConfig get() = FirebaseConfigProviderRegistry.getProvider()!!.getFirebaseRemoteConfig()!!

    /** The engine switch reads remote config through the provider that the startup's DomainStrategyTask registers. */
    @Before
    fun engineSwitch() {
        FirebaseConfigProviderRegistry.setProvider(FirebaseConfigAdapter())
        EngineSwitch.init(ApplicationProvider.getApplicationContext(), 173)
    }

    @After
    fun defaults() {
        remoteConfig.setDefaultsAsync(DomainStrategyDefaultsAdapter.getDefaults())
        EngineSwitch.refreshConfigs()
    }

    @Test
    fun unresolvedHostFallsBackToTheDirectIp() {
        remoteConfig.setDefaultsAsync(mapOf("domain_strategy_engine_switch" to """{"test_force_old":true}"""))
        EngineSwitch.refreshConfigs()
        val sent = mutableListOf<String>()
        // The network as seen from here: the API host name does not resolve; other targets go to the stand-in.
        val network = Interceptor { chain ->
            val request = chain.request()
            sent += request.url.host + " " + request.header("Host")
            if (request.url.host == "api.service.example") throw UnknownHostException(request.url.host)
            chain.proceed(request)
        }
        val client = OkHttpClient.Builder().addInterceptor(DomainInterceptor.instance).addInterceptor(network)
            .addInterceptor(ServerAddress.interceptor).build()

        val response = client.newCall(Request.Builder().url("https://api.service.example/ping").build()).execute()

        assertEquals(200, response.code)
        assertTrue(response.body!!.string().contains("\"code\":1"))
        assertEquals(listOf("api.service.example null", "203.0.113.10 api.service.example"), sent)
    }
}
