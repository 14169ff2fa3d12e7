/*
 * Checks that the app's network client talks to the local servers, in three ways. A Retrofit
 * feedback call must be stored by the server. A raw request whose body is marked as data must come
 * back byte for byte. A failing node call must surface the server's error text. Each test starts
 * the local servers after context and MMKV setup and stops them afterwards.
 */
package com.calsatra.android.retrofit

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.error.ServiceException
import com.calsatra.android.mmkv.MMKVUtils
import com.calsatra.android.model.FeedbackRequest
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.stubserver.LocalServers
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H1: the app's API client reaches its server (here the local stand-in, through the app.server setting). */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Before
    fun startServers() {
        // Robolectric gives each test a fresh Application, so the context holder and MMKV are set
        // up again here before the servers start.
        val app: Application = ApplicationProvider.getApplicationContext()
        ContextProvider.init(app)
        MMKVUtils.initMMKVSDK(app, false)
        LocalServers.start()
    }

    @After
    fun stopServers() = LocalServers.stop()

    @Test
    fun feedbackIsPostedToTheApiServer() = runBlocking {
        // The call suspends, which is why the test body runs inside runBlocking.
        RetrofitManager.apiService.submitFeedback("dXNlcjE=", FeedbackRequest("browser", "DE", 0, "Frankfurt", "slow"))

        val stored = LocalServers.records("accnode_feedback")
        // single() makes the test fail unless exactly one feedback record was stored; the record
        // text is also the failure message.
        assertTrue(stored.toString(), stored.single().contains("Frankfurt"))
    }

    @Test
    fun aDataMarkedBodyThatIsNotJsonReachesTheCallerWhole() {
        // The "mixt: data" header marks the response body as data, so the client must hand it over
        // as it is instead of treating it as JSON.
        val request = Request.Builder().url("https://api.service.example/deloydload/specialips").header("mixt", "data").build()

        // The request goes through the OkHttp client directly rather than through the Retrofit
        // service, so only the client's own handling touches the body.
        val body = RetrofitManager.httpClient.newCall(request).execute().body!!.string()

        // Finding bypass_list only after CryptoUtils.decrypt shows the encrypted body reached the
        // caller unaltered.
        assertTrue(body, CryptoUtils.decrypt(body, "utf-8")!!.contains("bypass_list"))
    }

    @Test
    fun aFailedNodeCallCarriesTheServersErrorBody() {
        val request = Request.Builder().url("https://api.service.example/accnode/none").build()

        // runCatching keeps whatever execute() throws; if the call succeeds, error is null and the
        // assertion below fails.
        val error = runCatching { RetrofitManager.httpClient.newCall(request).execute() }.exceptionOrNull()

        // The server's error body ("no such path") must be carried in the ServiceException
        // message.
        assertTrue(error.toString(), error is ServiceException && error.message!!.contains("no such path"))
    }
}
