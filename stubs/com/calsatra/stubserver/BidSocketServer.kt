// Stand-in for the ad-bidding socket server of AdSocketClient: says "ok", opens a session for the client's
// new_session frame, then sends one "ad" frame (id, platform, ad id, price, load timeout out_time) a platform that the request supports and servers.json bids for,
// highest price first, for the place a test named (houseAdFor) servers.json's house_ad as an api bid, and the two done frames. Frames are AdSocketClient's: 8-byte big-endian length of header and
// body, 8-byte header length, header JSON, body; the body it sends is gzip of CryptoUtils' encrypted JSON.
package com.calsatra.stubserver

import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.endpoints.ServerAddress
import com.calsatra.android.storage2.CryptoUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.UUID
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class BidSocketServer {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    fun start() {
        Thread({
            while (!server.isClosed) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                Thread({ client.use { serve(it) } }, "bid-socket-client").apply { isDaemon = true }.start()
            }
        }, "bid-socket").apply { isDaemon = true }.start()
    }

    fun stop() = server.close()

    private fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val output = DataOutputStream(socket.getOutputStream())
        output.write("ok".toByteArray())
        output.flush()
        val total = input.readLong()
        val headerLength = input.readLong()
        val header = ByteArray(headerLength.toInt()).also { input.readFully(it) }
        val body = ByteArray((total - headerLength).toInt()).also { input.readFully(it) }
        val op = JsonParser.parseString(String(header, Charsets.UTF_8)).asJsonObject["op"]?.asString
        if (op != "new_session") return
        val request = parseRequest(String(body, Charsets.UTF_8))
        LocalServers.store("bid_socket", request.toString())
        val position = request["ad_pos"]?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        send(output, "new_session", JsonObject().apply {
            addProperty("session_id", UUID.randomUUID().toString())
            addProperty("tag", "sdk_$position")
            addProperty("tag_api", "api_$position")
        })
        val bids = LocalServers.config.getAsJsonObject("bids")
        val platforms = (request["support_ad_plat"] as? JsonArray ?: JsonArray()).map { it.asString }.distinct()
        platforms.mapNotNull { plat -> bids.getAsJsonObject(plat)?.let { plat to it } }
            .sortedByDescending { it.second["price"].asDouble }
            .forEachIndexed { i, (plat, bid) ->
                send(output, "ad", JsonObject().apply {
                    addProperty("id", i + 1)
                    addProperty("ad_plat", plat.toInt())
                    addProperty("ty", "sdk")
                    addProperty("ad_id", bid["ad_id"].asString)
                    addProperty("price", bid["price"].asDouble)
                    bid["out_time"]?.let { addProperty("out_time", it.asLong) }
                })
            }
        // The house ad (platform 9999, an "api" bid with its fill, image on ApiServer) only for the place a test asked.
        if (position == houseAdFor) servedHouseAd()?.let { houseAdFor = null; send(output, "ad", it) }
        send(output, "ad_api_done", null)
        send(output, "ad_sdk_done", null)
        // Held open until the client closes it: the client reads on until it has handled the done frames.
        runCatching { while (input.read() >= 0) Unit }
    }

    /** servers.json's house_ad as an api bid, its image a URL on ApiServer. */
    private fun servedHouseAd(): JsonObject? = LocalServers.config["house_ad"]?.deepCopy()?.asJsonObject?.apply {
        addProperty("ty", "api"); addProperty("ad_plat", 9999); addProperty("id", "house")
        val fill = getAsJsonObject("ad_api_fill").getAsJsonObject("data")
        fill.addProperty("image", System.getProperty(ServerAddress.PROPERTY) + "/" + fill["image"].asString)
    }

    companion object {
        /** The place name (ad_pos, e.g. "main" for the app-open ad) whose next session also gets the house-ad bid. */
        @Volatile var houseAdFor: String? = null
    }

    /** The request JSON, plain or Base64-encoded; an empty object when it cannot be read. */
    private fun parseRequest(text: String): JsonObject {
        // AdSocketClient sends it AES/ECB-encrypted with AesCipher's key, Base64-encoded.
        val ecb = runCatching {
            Cipher.getInstance("AES/ECB/PKCS5Padding").run {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(AesCipher.aesKey.toByteArray(), "AES"))
                String(doFinal(Base64.getMimeDecoder().decode(text)), Charsets.UTF_8)
            }
        }.getOrNull()
        val candidates = listOfNotNull(text, ecb) + listOfNotNull(runCatching { String(Base64.getMimeDecoder().decode(text)) }.getOrNull())
        return candidates.firstNotNullOfOrNull { t ->
            runCatching { JsonParser.parseString(t).asJsonObject }.getOrNull()
        } ?: JsonObject()
    }

    private fun send(output: DataOutputStream, op: String, body: JsonObject?) {
        val header = JsonObject().apply { addProperty("version", 3); addProperty("op", op) }.toString().toByteArray(Charsets.UTF_8)
        val bodyBytes = body?.let {
            val bytes = ByteArrayOutputStream()
            GZIPOutputStream(bytes).use { gz -> gz.write(CryptoUtils.encrypt(it.toString(), "utf-8").toByteArray(Charsets.UTF_8)) }
            bytes.toByteArray()
        } ?: ByteArray(0)
        output.writeLong((header.size + bodyBytes.size).toLong())
        output.writeLong(header.size.toLong())
        output.write(header)
        output.write(bodyBytes)
        output.flush()
    }
}
