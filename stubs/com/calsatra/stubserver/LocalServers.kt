// Stand-in for the servers the app calls (its API, the ad backend, ad statistics, ad control, BI, the push
// webhook, the log upload host, the public IP-to-country services, the public DNS resolvers and the ad-bidding
// socket): starts ApiServer and BidSocketServer on free local ports, DnsServer on UDP at ApiServer's port number,
// and points the setting ServerAddress.PROPERTY ("app.server") at them;
// it hands the app (AesCipher, whose key and IV are blank in its source) the AES key and IV they share; each node of
// nodes.json answers the app's UDP latency probe (port 4444), as a node does.
package com.calsatra.stubserver

import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.endpoints.ServerAddress
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.StandardSocketOptions
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object LocalServers {
    /** An order the app reported or asked to verify; only verifyPurchase makes it paid. */
    class Order(val orderId: String) {
        @Volatile var user: String? = null
        @Volatile var productId: String? = null
        @Volatile var expireAt = 0L
        @Volatile var verified = false
    }

    val orders = ConcurrentHashMap<String, Order>()
    val dailyUsed = ConcurrentHashMap<String, Long>()
    val registered = ConcurrentHashMap<String, Long>()
    /** The end (ms) of each user's free VIP days for a finished survey; only grantSurveyDays adds one. */
    val surveyVip = ConcurrentHashMap<String, Long>()

    /** Where the stand-ins keep what the app sends: NAME.jsonl per endpoint, uploads/ for files. */
    lateinit var dir: File
        private set
    val config: JsonObject by lazy { JsonParser.parseString(resource("servers.json")).asJsonObject }
    /** The AES key and IV that the app (AesCipher, blank in its source) and this server share, new per process. */
    private val aes = List(2) { UUID.randomUUID().toString().replace("-", "").take(16) }
    private var http: HttpServer? = null
    private var socket: BidSocketServer? = null
    private var dns: DnsServer? = null
    private val hosts: Map<String, String> by lazy {
        resource("dns.txt").lines().filter { it.isNotBlank() && !it.startsWith("#") }
            .associate { it.substringBefore('\t').lowercase() to it.substringAfter('\t').trim() }
    }

    /** The address that dns.txt gives the name, or null. */
    fun dnsAnswer(name: String): String? = hosts[name.lowercase()]

    /** Starts the stand-ins once on free local ports, sets the setting and returns the address it holds. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        if (http == null) {
            dir = Files.createTempDirectory("app-servers").toFile()
            // Started from a daemon thread so that the server threads it makes do not keep the JVM alive.
            val starter = Thread {
                socket = BidSocketServer().also { it.start() }
                http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                    createContext("/", ApiServer())
                    executor = Executors.newCachedThreadPool { r -> Thread(r, "app-servers").apply { isDaemon = true } }
                    start()
                }
                JsonParser.parseString(resource("nodes.json")).asJsonArray.map { it.asJsonObject["ip"].asString }
                    .distinct().forEach(::echo)
                dns = DnsServer(http!!.address.port).also { it.start() }
            }
            starter.isDaemon = true
            starter.start()
            starter.join()
        }
        val address = "http://127.0.0.1:${http!!.address.port}"
        System.setProperty(ServerAddress.PROPERTY, address)
        AesCipher.aesKey = aes[0]
        AesCipher.aesIv = aes[1]
        return address
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        http?.stop(0)
        socket?.stop()
        dns?.stop()
        dns = null
        http = null
        socket = null
        System.clearProperty(ServerAddress.PROPERTY)
    }

    /** Echoes each datagram sent to ip:4444 (the port of the app's latency probe); SO_REUSEPORT lets test JVMs share it. */
    private fun echo(ip: String) {
        val channel = DatagramChannel.open().setOption(StandardSocketOptions.SO_REUSEPORT, true).bind(InetSocketAddress(ip, 4444))
        Thread({
            val buf = ByteBuffer.allocate(256)
            while (true) {
                buf.clear()
                val from = channel.receive(buf)
                buf.flip()
                channel.send(buf, from)
            }
        }, "node-echo-$ip").apply { isDaemon = true }.start()
    }

    val socketPort: Int get() = socket?.port ?: -1

    /** Records a verified purchase, as the store's server would after checking it: for tests only. */
    @JvmStatic
    @JvmOverloads
    fun verifyPurchase(orderId: String, productId: String, expireAt: Long, user: String? = null) {
        val order = orders.getOrPut(orderId) { Order(orderId) }
        order.productId = productId
        order.expireAt = expireAt
        if (user != null) order.user = user
        order.verified = true
    }

    /** Grants the user free VIP days from now, as the survey host would once it accepts the answers: for tests only. */
    @JvmStatic
    fun grantSurveyDays(user: String, days: Int) {
        surveyVip[user] = System.currentTimeMillis() + days * 86_400_000L
    }

    /** The user's paid orders that have not expired. */
    fun paidOrders(user: String): List<Order> =
        orders.values.filter { it.user == user && it.verified && it.expireAt > System.currentTimeMillis() }

    /** What the app sent to one endpoint (its path with '/' as '_'), one JSON line a request. */
    @JvmStatic
    fun records(name: String): List<String> {
        val file = File(dir, "$name.jsonl")
        return if (file.exists()) file.readLines() else emptyList()
    }

    @Synchronized
    fun store(name: String, line: String) {
        File(dir, "$name.jsonl").appendText(line.replace('\n', ' ') + "\n")
    }

    fun resource(name: String): String =
        LocalServers::class.java.getResourceAsStream(name)!!.use { it.readBytes().toString(Charsets.UTF_8) }
}
