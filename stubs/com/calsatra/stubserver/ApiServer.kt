// Stand-in for the app's HTTP servers: the API (RetrofitManager, NetUtils, ApiEndpoints), the ad backend
// (NetworkClient), ad statistics, ad control (AdvCtrlInfoTask), the BI domain probe, the push webhook, the log
// upload host (FileUploadUtil), the public IP-to-country services (IpCountryUtil) and DNS over HTTPS (CustomDns).
// Each path answers from the request, from LocalServers' state and from the data files beside it (servers.json,
// nodes.json, countries.tsv, dns.txt) and the billing stand-in's products.tsv.
package com.calsatra.stubserver

import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.storage2.CryptoUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

class ApiServer : HttpHandler {
    private val config = LocalServers.config
    private val requestIds = AtomicLong()

    /** One request: its path, query, form or JSON body (decrypted as NetUtils encrypts it) and sender. */
    private class Call(val ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        val query = parseForm(ex.requestURI.rawQuery)
        val bytes: ByteArray = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val form = if (type.startsWith("application/x-www-form-urlencoded")) parseForm(String(bytes)) else emptyMap()
        val text = decode(if (ex.requestMethod == "GET") query["data"] ?: "" else String(bytes, Charsets.UTF_8))
        val json: JsonObject? = runCatching { JsonParser.parseString(text) }.getOrNull()?.let {
            if (it.isJsonArray && it.asJsonArray.size() > 0) it.asJsonArray[0] else it
        }?.takeIf { it.isJsonObject }?.asJsonObject

        /** The common parameters that NetUtils sends Base64-encoded in the device-user header. */
        val params: JsonObject = ex.requestHeaders.getFirst("device-user")?.let { header ->
            runCatching { JsonParser.parseString(String(Base64.getMimeDecoder().decode(header))).asJsonObject }.getOrNull()
        } ?: JsonObject()
        val address: String = ex.requestHeaders.getFirst("X-Forwarded-For")?.substringBefore(',')?.trim()
            ?: ex.remoteAddress.address.hostAddress
        val user: String = params.str("aid") ?: params.str("rid") ?: address
    }

    override fun handle(ex: HttpExchange) {
        try {
            val call = Call(ex)
            if (call.path.startsWith("img/") && call.path.endsWith(".png")) return image(ex, call.path)
            val (status, body) = route(call)
            val bytes = body.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", if (body.startsWith("{") || body.startsWith("[")) "application/json" else "text/plain")
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            e.printStackTrace()
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
    }

    private fun route(c: Call): Pair<Int, String> = when (c.path) {
        "v2/accnode" -> ok(nodes(c), JsonObject().apply { addProperty("dyn_limit_rate", config.str("dyn_limit_rate")) })
        "gp/userinfo" -> ok(userInfo(c))
        "limit/cli" -> { keep(c); ok(dailyUsage(c)) }
        "ad/questionary" -> ok(survey(c))
        "gp/orderreport" -> orderReport(c)
        "gp/purchase/inapp", "gp/checkorder" -> verify(c)
        "gp/localvip" -> localVip(c)
        "ad/promotion", "ad/promotion2" -> ok(if (LocalServers.paidOrders(c.user).isEmpty()) promotions(c) else JsonArray())
        "getuserab" -> ok(JsonObject().apply { add("abVersion", abGroups(c.user)) })
        "iploc" -> ok(JsonObject().apply { add("ip_api", config["ip_api"]); addProperty("loc", country(c.address)) })
        "ad/campaign/strategy" -> ok(strategy(c))
        "apiservice/getcrowdinfo/v1" -> ok(config["crowd"])
        "apiservice/nuser/profile" -> ok(register(c))
        "register" -> ok(token(c))
        "accnode/feedback" -> {
            // ServerRequestViewModel takes data (a String: the feedback's number) and extraData as non-null.
            keep(c)
            ok(JsonPrimitive(LocalServers.records("accnode_feedback").size.toString()), JsonObject())
        }
        "apiservice/gp/fb_token", "gmp/webhook", "apiservice/devicetee", "gp/user_attr",
        "apiservice/acq/report/biitemset", "gp/insrefer", "service/2/device_register", "apiservice/acq/report/attribution", "ad/statis/v2" -> {
            keep(c)
            ok(null)
        }
        "adService/ad/autoPubCnt" -> ok(dynamicInfo())
        "ping" -> 200 to """{"code":1}"""
        "dns-query" -> 200 to dnsJson(c.query["name"] ?: "")
        "zmhcbi" -> 200 to """{"code":200}"""
        "ctrl.php" -> { keep(c); 200 to JsonObject().apply { add("ctrl_info", ctrlInfo()) }.toString() }
        "debug.php", "anr.php" -> upload(c)
        "json" -> 200 to ipLookup(c).apply { addProperty("country_code", country(c.address)); addProperty("country", country(c.address)) }.toString()
        "", "en" -> 200 to ipLookup(c).apply { add("location", JsonObject().apply { addProperty("country_code", country(c.address)) }) }.toString()
        "version/update" -> ok(update(c))
        "deloydload/specialips" -> ok(config.getAsJsonObject("sections")[c.path]).let { it.first to CryptoUtils.encrypt(it.second, "utf-8") }
        else -> config.getAsJsonObject("sections")[c.path]?.let { ok(it) } ?: (404 to """{"code":0,"msg":"no such path"}""")
    }

    /** servers.json's promotions, each image named there (img/RRGGBB.png) as a URL on this server. */
    private fun promotions(c: Call): JsonArray = config["promotions"].deepCopy().asJsonArray.onEach {
        val img = it.asJsonObject.str("img") ?: ""
        if (img.isNotEmpty() && !img.contains("://")) it.asJsonObject.addProperty("img", "http://${c.ex.requestHeaders.getFirst("Host")}/$img")
    }

    /** A placeholder promotion image: a PNG of the one colour its name gives (img/FF7043.png), else grey. */
    private fun image(ex: HttpExchange, path: String) {
        val img = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val rgb = path.substringAfter('/').substringBefore('.').toIntOrNull(16) ?: 0x808080
        for (x in 0 until 64) for (y in 0 until 64) img.setRGB(x, y, rgb)
        val bytes = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
        ex.responseHeaders.set("Content-Type", "image/png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok(data: JsonElement?, extra: JsonElement? = null): Pair<Int, String> = 200 to JsonObject().apply {
        addProperty("code", 1)
        addProperty("msg", "ok")
        add("data", data)
        if (extra != null) add("extraData", extra)
    }.toString()

    private fun refuse(msg: String) = 200 to JsonObject().apply { addProperty("code", 0); addProperty("msg", msg) }.toString()

    /** Stores the request with its sender and time. */
    private fun keep(c: Call) {
        LocalServers.store(c.path.replace('/', '_'), JsonObject().apply {
            addProperty("user", c.user)
            addProperty("time", System.currentTimeMillis())
            add("query", c.query.toJson())
            add("body", c.json ?: if (c.form.isNotEmpty()) c.form.toJson() else JsonObject().apply { addProperty("text", c.text) })
        }.toString())
    }

    /**
     * The node list of nodes.json: one tab ("0" for all), a page of pagesize nodes. node_type is the app's fetch
     * type (SplashViewModel's fetchType: 0 list, 2 start, 3 connect, 4 refresh), not a node's type: no filter.
     * A VIP node's address goes only to a user with a paid order; others get 127.0.0.1, which the app reads as withheld.
     */
    private fun nodes(c: Call): JsonArray {
        val paid = LocalServers.paidOrders(c.user).isNotEmpty()
        val tab = c.form["tab"] ?: "0"
        val size = c.form["pagesize"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = (c.form["page"]?.toIntOrNull() ?: 0).coerceAtLeast(1) - 1
        val all = JsonParser.parseString(LocalServers.resource("nodes.json")).asJsonArray.map { it.asJsonObject }
            .filter { tab == "0" || it.str("tab") == tab }
            .onEach { if (!paid && it["vip"].asInt != 0) it.addProperty("ip", "127.0.0.1") }
        return JsonArray().apply { all.drop(page * size).take(size).forEach { add(it) } }
    }

    private fun userInfo(c: Call): JsonObject {
        val paid = LocalServers.paidOrders(c.user)
        val last = paid.maxByOrNull { it.expireAt }
        return JsonObject().apply {
            addProperty("campaign_ids", "")
            addProperty("fb_country", country(c.address))
            addProperty("autoRenew", if (last != null) 1 else 0)
            // The latest paid order's end, lapsed or not, in seconds (the app multiplies by 1000).
            addProperty("expire_at", (LocalServers.orders.values.filter { it.user == c.user && it.verified }.maxOfOrNull { it.expireAt } ?: 0L) / 1000L)
            addProperty("requestId", c.json?.get("requestId")?.asLong ?: requestIds.incrementAndGet())
            addProperty("time", System.currentTimeMillis())
            addProperty("tried", 0)
            addProperty("hadInApp", if (LocalServers.orders.values.any { it.user == c.user && it.verified }) 1 else 0)
            addProperty("trial", 0)
            addProperty("vip", if (last != null) 1 else 0)
            addProperty("vipType", if (last != null) 1 else 0)
        }
    }

    /** Adds the reported time to what the user used today (in the reported time zone); answers the time left. */
    private fun dailyUsage(c: Call): JsonObject {
        val zone = TimeZone.getTimeZone(c.json?.str("tz") ?: "UTC")
        val day = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = zone }.format(Date())
        val used = LocalServers.dailyUsed.merge("${c.user}|$day", c.json?.get("time")?.asLong ?: 0L, Long::plus)!!
        val limit = config["daily_limit_time"].asLong
        return JsonObject().apply {
            addProperty("limit_time", limit)
            addProperty("limit_time_left", (limit - used).coerceAtLeast(0L))
        }
    }

    private fun survey(c: Call): JsonObject {
        val s = config.getAsJsonObject("survey")
        return JsonObject().apply {
            addProperty("qid", s["qid"].asInt)
            addProperty("link", "http://${c.ex.requestHeaders.getFirst("Host")}/${s.str("path")}?qid=${s["qid"].asInt}")
            addProperty("expire_day", s["expire_day"].asInt)
            addProperty("reward_day", s["reward_day"].asInt)
            addProperty("vip_expire", LocalServers.paidOrders(c.user).maxOfOrNull { it.expireAt } ?: 0L)
            addProperty("timestamp", System.currentTimeMillis())
        }
    }

    /** Keeps the reported order for this user; answers it only once it is paid (verified). */
    private fun orderReport(c: Call): Pair<Int, String> {
        keep(c)
        val orderId = c.json?.str("order_id")
        if (orderId != null) LocalServers.orders.getOrPut(orderId) { LocalServers.Order(orderId) }.apply { if (user == null) user = c.user }
        val order = if (orderId != null) LocalServers.orders[orderId]?.takeIf { it.verified && it.expireAt > System.currentTimeMillis() }
        else LocalServers.paidOrders(c.user).maxByOrNull { it.expireAt }
        order ?: return refuse("unpaid")
        // The product's store type, plan type and price, from the billing stand-in's products.tsv.
        val product = products[order.productId]
        return ok(JsonObject().apply {
            addProperty("purchaseTime", order.expireAt - 30L * 86_400_000L)
            addProperty("skuType", product?.get(2)?.toInt() ?: 0)
            addProperty("acknowledged", 1)
            addProperty("purchaseState", if (order.verified) 1 else 0)
            addProperty("orderId", order.orderId)
            addProperty("productId", order.productId)
            addProperty("autoRenewing", if (product?.get(1) == "subs") 1 else 0)
            addProperty("currency", "USD")
            addProperty("revenue", product?.get(3)?.toBigDecimal()?.movePointRight(6)?.toLong() ?: 0L)
        })
    }

    /** The purchase check: keeps the order for this user and answers verified only for a recorded paid order. */
    private fun verify(c: Call): Pair<Int, String> {
        keep(c)
        val purchase = c.json?.getAsJsonObject("purchase") ?: c.json
        val orderId = purchase?.str("orderId") ?: return refuse("no order")
        val order = LocalServers.orders.getOrPut(orderId) { LocalServers.Order(orderId) }
        if (order.user == null) order.user = c.user
        if (order.productId == null) order.productId = purchase.str("productId")
        if (!order.verified) return refuse("unpaid")
        val now = System.currentTimeMillis()
        return ok(JsonObject().apply {
            addProperty("status", if (order.expireAt > now) 1 else 0)
            addProperty("timestamp", now)
            addProperty("expiredAt", order.expireAt)
            addProperty("leftTime", (order.expireAt - now).coerceAtLeast(0L))
        })
    }

    /** The free VIP days of a finished survey (server time, ms): refused unless LocalServers.grantSurveyDays granted them; sends extraData, which the app's callback takes as non-null. */
    private fun localVip(c: Call): Pair<Int, String> {
        keep(c)
        val end = LocalServers.surveyVip[c.user] ?: return refuse("not granted")
        return ok(JsonObject().apply { addProperty("startTime", System.currentTimeMillis()); addProperty("endTime", end) }, JsonObject())
    }

    /** One group of each experiment in servers.json, picked by the user id. */
    private fun abGroups(user: String): JsonArray = JsonArray().apply {
        for ((name, groups) in config.getAsJsonObject("ab").entrySet()) {
            val list = groups.asJsonArray
            add("${name}_${list[abs("$user/$name".hashCode() % list.size())].asString}")
        }
    }

    /** The campaign that this user's last attribution report named, with the strategy of servers.json. */
    private fun strategy(c: Call): JsonObject = config.getAsJsonObject("strategy").deepCopy().apply {
        val campaign = LocalServers.records("apiservice_acq_report_attribution")
            .map { JsonParser.parseString(it).asJsonObject }.lastOrNull { it.str("user") == c.user }
            ?.getAsJsonObject("body")?.let { it.str("campaign_id") ?: it.str("campaign") }
        addProperty("campaign_ids", campaign ?: "")
    }

    /** The token of LocationOrVipRepository.confirmToken: the sender's address and the time, encrypted twice as the app reads it. */
    private fun token(c: Call): JsonObject {
        val now = System.currentTimeMillis() / 1000
        val json = JsonObject().apply { addProperty("ip", c.address); addProperty("timestamp", now) }.toString()
        return JsonObject().apply {
            addProperty("token", CryptoUtils.encrypt(CryptoUtils.encrypt(json, "utf-8"), "utf-8"))
            addProperty("timestamp", now)
        }
    }

    /** A device id gets a user id once; later registrations of it are not new. */
    private fun register(c: Call): JsonObject {
        keep(c)
        val device = c.form["biDeviceId"] ?: c.json?.str("biDeviceId") ?: c.user
        var isNew = false
        val first = LocalServers.registered.computeIfAbsent(device) { isNew = true; System.currentTimeMillis() }
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date(first))
        return JsonObject().apply {
            addProperty("nuser_id", "%016x".format(device.hashCode().toLong() and 0xffffffffL or (first shl 32)))
            addProperty("nuserid_is_new", if (isNew) 1 else 0)
            addProperty("nuserid_activation_date", date)
            addProperty("sys_device_id", device)
            addProperty("nuserid_channel", c.params.str("chid") ?: "")
            addProperty("nuserid_sub_channel", c.params.str("subchid") ?: "")
            addProperty("first_channel", c.params.str("chid") ?: "")
            addProperty("first_sub_channel", c.params.str("subchid") ?: "")
            addProperty("last_activation_date", SimpleDateFormat("yyyy-MM-dd").format(Date()))
            addProperty("server_timestamp", System.currentTimeMillis() / 1000)
        }
    }

    /** The ad configuration of servers.json with the bidding socket's address. */
    private fun dynamicInfo(): JsonObject = config.getAsJsonObject("dynamic").deepCopy().apply {
        getAsJsonObject("strConf").addProperty("socket_address_vpn", "127.0.0.1:${LocalServers.socketPort}")
    }

    /** The ad-control rules of servers.json, each valid for its days from now. */
    private fun ctrlInfo(): JsonArray = JsonArray().apply {
        for (rule in config.getAsJsonArray("ctrl")) {
            add(rule.asJsonObject.deepCopy().apply {
                addProperty("valid_time", System.currentTimeMillis() / 1000 + remove("valid_days").asLong * 86_400L)
            })
        }
    }

    private fun update(c: Call): JsonObject = config.getAsJsonObject("update").deepCopy().apply {
        val current = c.params.str("vc")?.toIntOrNull() ?: c.json?.str("vc")?.toIntOrNull() ?: 0
        addProperty("update", if (current < get("vc").asInt) 1 else 0)
        // UpdateUtil reads up_type: 1 a forced update, 2 an optional one, any other value none.
        addProperty("up_type", if (current >= get("vc").asInt) 0 else if (get("force").asInt == 1) 1 else 2)
    }

    /** Stores each file part of a multipart upload under uploads/; answers "OK" as the log host does. */
    private fun upload(c: Call): Pair<Int, String> {
        val boundary = c.type.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return 400 to "no multipart body"
        val dir = File(LocalServers.dir, "uploads").apply { mkdirs() }
        val body = String(c.bytes, Charsets.ISO_8859_1)
        var saved = 0
        for (part in body.split("--$boundary")) {
            val name = Regex("filename=\"([^\"]+)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            File(dir, "${c.path.substringBefore('.')}-${File(name).name}").writeBytes(content.toByteArray(Charsets.ISO_8859_1))
            saved++
        }
        LocalServers.store("uploads", JsonObject().apply {
            addProperty("path", c.path)
            addProperty("files", saved)
            add("query", c.query.toJson())
        }.toString())
        return if (saved > 0) 200 to "OK" else 400 to "no file"
    }

    /** A DNS-over-HTTPS JSON answer for the name: its A record from dns.txt, or NXDOMAIN (Status 3). */
    private fun dnsJson(name: String) = JsonObject().apply {
        val address = LocalServers.dnsAnswer(name)
        addProperty("Status", if (address == null) 3 else 0)
        if (address != null) add("Answer", JsonArray().apply {
            add(JsonObject().apply { addProperty("name", name); addProperty("type", 1); addProperty("TTL", 300); addProperty("data", address) })
        })
    }.toString()

    private fun ipLookup(c: Call) = JsonObject().apply { addProperty("ip", c.address) }

    companion object {
        private val products: Map<String, List<String>> by lazy {
            LocalServers.resource("/com/android/billingclient/api/products.tsv").lines()
                .filter { it.isNotBlank() && !it.startsWith("#") }.associate { line -> line.split('\t').let { it[0] to it } }
        }

        private val ranges: List<Triple<ByteArray, Int, String>> by lazy {
            LocalServers.resource("countries.tsv").lines().filter { it.isNotBlank() && !it.startsWith("#") }.map {
                val (cidr, country) = it.split('\t')
                Triple(InetAddress.getByName(cidr.substringBefore('/')).address, cidr.substringAfter('/').toInt(), country.trim())
            }
        }

        /** The country of the first range in countries.tsv that holds the address. */
        fun country(address: String): String {
            val bytes = runCatching { InetAddress.getByName(address).address }.getOrNull() ?: return ""
            return ranges.firstOrNull { (net, bits, _) ->
                net.size == bytes.size && (0 until bits).all { i ->
                    (net[i / 8].toInt() shr (7 - i % 8) and 1) == (bytes[i / 8].toInt() shr (7 - i % 8) and 1)
                }
            }?.third ?: ""
        }

        /** NetUtils sends some bodies AES-encrypted and Base64-encoded with AesCipher's key; plain JSON stays. */
        private fun decode(text: String): String {
            if (text.isEmpty() || text.startsWith("{") || text.startsWith("[")) return text
            val aes = if (AesCipher.aesKey.length == 16) runCatching { AesCipher.decryptString(text, AesCipher.aesKey) }.getOrNull() else null
            if (aes != null && (aes.startsWith("{") || aes.startsWith("["))) return aes
            // UserInfoRepository's data parameter is in CryptoUtils' form.
            return runCatching { CryptoUtils.decrypt(text, "utf-8") }.getOrNull()?.takeIf { it.startsWith("{") || it.startsWith("[") } ?: aes ?: text
        }

        private fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

        private fun Map<String, String>.toJson() = JsonObject().also { o -> forEach { (k, v) -> o.addProperty(k, v) } }

        private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }
}
