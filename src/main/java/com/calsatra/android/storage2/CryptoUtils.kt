package com.calsatra.android.storage2

import android.util.Base64
import android.util.Log
import com.calsatra.android.utils2.PackageConstants
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored values and request bodies, and decrypts them and response data: AES/CBC with a
 * random IV put before the cipher text, the whole Base64 encoded. The charset argument names the
 * text's encoding; an empty one means UTF-8. encode/decode and the other names use the same form.
 */
object CryptoUtils {
    private const val TAG = "CryptoUtils"
    private const val IV_SIZE = 16

    private val key: SecretKeySpec by lazy {
        val digest = MessageDigest.getInstance("SHA-256").digest(PackageConstants.packageName.toByteArray())
        SecretKeySpec(digest.copyOf(16), "AES")
    }

    private fun charset(name: String?): Charset =
        if (name.isNullOrEmpty()) Charsets.UTF_8 else Charset.forName(name)

    @JvmStatic
    fun encrypt(text: String?, charsetName: String?): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        val body = cipher.doFinal((text ?: "").toByteArray(charset(charsetName)))
        return Base64.encodeToString(iv + body, Base64.NO_WRAP)
    }

    /** Null for null; throws when the text is not in the encrypted form. */
    @JvmStatic
    fun decrypt(text: String?, charsetName: String?): String? {
        if (text == null) return null
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), charset(charsetName))
    }

    @JvmStatic
    fun decrypt2(text: String?, charsetName: String?): String? = decrypt(text, charsetName)

    @JvmStatic
    fun encode(text: String?, charsetName: String?): String = encrypt(text, charsetName)

    @JvmStatic
    fun decode(text: String?, charsetName: String?): String? = decrypt(text, charsetName)

    @JvmStatic
    fun decodeString(text: String?, charsetName: String?): String? = decrypt(text, charsetName)

    /** True when the text has the encrypted form: Base64 of an IV and whole cipher blocks. */
    @JvmStatic
    fun isEncrypted(text: String?): Boolean {
        if (text.isNullOrEmpty() || text.startsWith("{") || text.startsWith("[")) return false
        val bytes = try {
            Base64.decode(text, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return bytes.size >= IV_SIZE * 2 && bytes.size % IV_SIZE == 0
    }

    @JvmStatic
    fun isEncoded(text: String?): Boolean = isEncrypted(text)

    /** Logs long text in pieces that logcat does not cut. */
    @JvmStatic
    fun debugLog(text: String) {
        text.chunked(3500).forEach { Log.d(TAG, it) }
    }
}
