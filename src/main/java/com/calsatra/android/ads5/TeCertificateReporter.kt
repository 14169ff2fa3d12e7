/*
 * Generates an RSA signing key in the Android keystore, optionally bound to an attestation
 * challenge. Its Base64 certificate chain is then sent through reportDeviceTee, together with
 * support flags, the package name and the aid. reportTeInfo is the entry point: OneShotGate allows
 * one report in flight at a time, and the background coroutine reopens the gate when it finishes.
 */
package com.calsatra.android.ads5

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.security.KeyPairGenerator
import java.security.KeyStore

object TeCertificateReporter {
    private val onceGate = OneShotGate()

    /**
     * Returns the chain as a JSON array of URL-safe, unwrapped Base64 encoded certificates. Any
     * exception, or an empty or missing chain, yields null.
     */
    private fun buildCertificateChain(context: Context, includeChallenge: Boolean): String? {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
                load(null)
            }

            val keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA,
                "AndroidKeyStore"
            )

            val builder = KeyGenParameterSpec.Builder(
                "ZM_X_SESSION_KEY",
                KeyProperties.PURPOSE_SIGN
            )
                .setDigests(
                    KeyProperties.DIGEST_SHA256,
                    KeyProperties.DIGEST_SHA512
                )
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)

            // The challenge joins the package name, current time, manufacturer, model and SDK
            // version. Null leaves the key without a challenge.
            val attestationChallenge = if (includeChallenge) {
                val deviceInfo = PhoneInfoUser
                "AC_V2/${context.packageName}/${System.currentTimeMillis()}/${deviceInfo.getManufacturer()}/${deviceInfo.getModel()}/${deviceInfo.getSdkVersion()}"
                    .toByteArray(Charsets.UTF_8)
            } else null

            val spec = builder.setAttestationChallenge(attestationChallenge).build()

            keyPairGenerator.initialize(spec)
            keyPairGenerator.generateKeyPair()

            val certificates = keyStore.getCertificateChain("ZM_X_SESSION_KEY") ?: return null

            if (certificates.isNotEmpty()) {
                val jsonArray = JSONArray()
                certificates.forEach { cert ->
                    val base64 = Base64.encodeToString(cert.encoded, Base64.URL_SAFE or Base64.NO_WRAP)
                    jsonArray.put(base64)
                }
                return jsonArray.toString()
            }
        } catch (_: Exception) {
        }
        return null
    }

    private fun launchReport(context: Context) {
        // Runs on the app-wide scope, so the caller returns before the key work and the network
        // call finish.
        AppDispatchers.appScope.launch {
            try {
                var teSupport = true
                var teSupportExtras = true

                // 计算证书链数据
                var certificateChain = buildCertificateChain(context, true)
                // The fallback order sets the flags. With a challenge gives true/true, without a
                // challenge gives true/false, and neither gives the literal unknown with
                // false/false.
                if (certificateChain == null) {
                    certificateChain = buildCertificateChain(context, false)
                    teSupportExtras = false
                    if (certificateChain == null) {
                        certificateChain = "unknown"
                        teSupport = false
                    }
                }

                // 上报证书信息到服务器
                val params = mapOf<String, Any>(
                    "te_support" to teSupport,
                    "te_support_extras" to teSupportExtras,
                    "te_certificates" to certificateChain,
                    "pkgName" to "com.calsatra.android",
                    "aid" to PhoneInfoUser.getAid(context)
                )

                RetrofitManager.getApiService().reportDeviceTee(params)
                // The gate reopens whether the request succeeds or throws, so a later reportDeviceTee
                // can send again.
                onceGate.reset()
            } catch (_: Exception) {
                // Reopening the gate on failure as well keeps one exception from blocking every
                // later report.
                onceGate.reset()
            }
        }
    }

    fun reportTeInfo(context: Context) {
        // Calls that arrive while a report is in flight are dropped, not queued.
        onceGate.runOnce {
            launchReport(context)
        }
    }
}
