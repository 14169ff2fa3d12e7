package com.calsatra.android.biencrypt

import com.calsatra.android.utils2.PackageConstants
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The encryptor BiManager hands the BI SDK for its upload bodies. Nothing in the app names the
 * scheme, so it uses the app's own one (storage2/CryptoUtils): AES/CBC, a random IV before the
 * cipher text. The SDK's version argument is not used.
 */
object BiEncryptor {
    private const val IV_SIZE = 16

    private val key: SecretKeySpec by lazy {
        val digest = MessageDigest.getInstance("SHA-256").digest(PackageConstants.packageName.toByteArray())
        SecretKeySpec(digest.copyOf(16), "AES")
    }

    @JvmStatic
    fun encrypt(input: ByteArray?, version: Int): ByteArray? {
        if (input == null) return null
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return iv + cipher.doFinal(input)
    }
}
