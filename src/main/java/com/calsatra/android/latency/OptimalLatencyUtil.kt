/*
 * Measures UDP round-trip latency to a set of endpoints and reports the fastest ones. start() runs
 * one IO coroutine that keeps a nonblocking DatagramChannel per endpoint on a shared Selector and
 * sends bursts of a small datagram. Each round records one elapsed time as a ping, or the probe's
 * threshold when no reply arrives in time. When a probe holds udpCount pings, its
 * pingFinishListener ranks probes by trimmed average and then retries, cancels or completes.
 * complete() hands the collected probes to listener. The private lists and map are changed only by
 * calls reached from start().
 */
package com.calsatra.android.latency

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.util.concurrent.atomic.AtomicBoolean

class OptimalLatencyUtil(private val ips: Array<IpEndpoint>) {
    /**
     * Threshold a probe gets once activateProbe moves it into the retry phase; it is recorded as
     * the ping when a retry round gets no reply.
     */
    private val deadline = 1100
    /**
     * First-phase threshold: the value padded into pings when a round times out, and what
     * averageLatency returns for a probe with no pings.
     */
    private val initialLatency = 600
    /**
     * Per-round timeout that resendTimedOut uses after a retry; first-phase probes use the 1000 ms
     * set in initProbes.
     */
    private val maxLatency = 800
    /**
     * Extra pings a retried probe must collect, so udpCount grows from 3 to 4 on a retry.
     */
    private val retryStep = 1
    private val pingCount = 3

    /**
     * How many fastest probes the ranking keeps; ranking also first runs when this many probes
     * have finished.
     */
    private val minSuccess = 2
    /**
     * Finished probes that were not sent back for a retry; its contents become the reported
     * result.
     */
    private val allProbes = ArrayList<NetworkLatency>()

    /**
     * Replies are matched by the sender's hostAddress, so they count only when that string equals
     * the ip as given. For duplicate ips, the map keeps only the last probe.
     */
    private val latencyByIp = mutableMapOf<String?, NetworkLatency>()

    fun getResults()= results
    /**
     * Null until complete() runs, then a copy of allProbes.
     */
    private var results: MutableList<NetworkLatency>? = null
    var listener: LatencyListener? = null
    /**
     * Set by complete(); both finish handlers ignore results after that.
     */
    private val stopped = AtomicBoolean(false)
    /**
     * Probes still taking part; start() keeps looping while this list is non-empty.
     */
    private val activeProbes = ArrayList<NetworkLatency>()

    private val ipCount = ips.size
    /**
     * First-phase finish handler that initProbes installs on every probe; it runs when a probe's
     * pings reach udpCount.
     */
    private val latencyCallback= object : LatencyCallback<NetworkLatency> {
        override fun onResult(result: NetworkLatency) {
            if (!stopped.get()) {
                val pings = result.pings
                // Sorts the probe's own list in place, so later averages see sorted pings.
                sortAscending(pings)
                // Pings are sorted, so this tests the smallest sample. If even that equals the
                // threshold, the probe starts a retry phase instead of counting as finished.
                if (pings[0] == result.threshold) {
                    activeProbes.remove(result)
                    activateProbe(result)
                } else {
                    allProbes.add(result)
                    // Every active probe has finished and there are at most minSuccess of them, so
                    // there is nothing to rank.
                    if (allProbes.size == activeProbes.size&& activeProbes.size <= minSuccess) {
                        complete()
                        return
                    }
                    // Ranking runs when the second probe finishes and again when all active probes
                    // have finished.
                    if (allProbes.size == minSuccess||allProbes.size==activeProbes.size) {
                        val sortedResults = buildResults()
                        //是否全部都是成功
                        var lastSuccessIndex = -1
                        // Finds the last rank at or after minSuccess that a finished probe holds
                        // (index != -1). Example: finished probes at ranks 1 and 3 of four give 3.
                        for (i in minSuccess until sortedResults.size) {
                            if ((sortedResults[i]?.index ?: -1) != -1) {
                                lastSuccessIndex = i
                            }
                        }
                        // No finished probe ranks behind the first two, so unfinished probes are
                        // cancelled and the finished set is reported.
                        if (lastSuccessIndex == -1) {
                            cancelProbes()
                            complete()
                            return
                        }
                        //排在最后一个成功项之后的取消探测，已完成但次数不超过pingCount的重新探测
                        for (i in sortedResults.indices) {
                            val slot = sortedResults[i]
                            val probe = slot?.probe
                            // Ranks past lastSuccessIndex hold only unfinished probes; they leave
                            // activeProbes and are blocked from sending.
                            if (i > lastSuccessIndex) {
                                probe?.let { activeProbes.remove(it) }
                                if (probe != null) {
                                    probe.isActive= true
                                }
                            }
                            // Finished probes with at most pingCount pings are first-phase probes;
                            // they are pulled out of both lists and retried for one more ping.
                            // Retried probes already hold more pings and are left alone.
                            if (sortedResults[i] == null || sortedResults[i]?.index != -1) {
                                val pingsSize = sortedResults[i]?.probe?.pings?.size ?: 0
                                if (pingsSize <= pingCount) {
                                    probe?.let { activeProbes.remove(it) }
                                    probe?.let { allProbes.remove(it) }
                                    activateProbe(probe)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * GlobalScope ties the coroutine to no caller's lifecycle; the returned Job is the only handle
     * to cancel it.
     */
    fun start() = GlobalScope.launch(Dispatchers.IO) {
        // Declared outside the try so finally can close the channels. The helpers replace elements
        // of this same array, so finally closes the latest channels.
        var channels: Array<DatagramChannel?> = arrayOfNulls(0)
        try {
            Selector.open().use { selector ->
                channels = openChannels(ipCount, selector)
                val helloBytes = "ok".toByteArray(Charsets.UTF_8)
                val sendBuffer = ByteBuffer.wrap(helloBytes)
                // Also fills activeProbes and latencyByIp, which the loop below depends on.
                val targets = initProbes(ips)

                for (i in 0..<ipCount) {
                    val probe = latencyByIp[ips[i].ip]
                    // Each round's elapsed time is measured from this stamp, which is taken before
                    // the burst of sends.
                    probe?.lastTime = System.currentTimeMillis()
                    for (attempt in 0..9) {
                        // send consumes the buffer, so it is rewound before each of the ten
                        // copies. Only the first reply counts, because handleReceived closes the
                        // channel after it.
                        sendBuffer.rewind()
                        channels[i]!!.send(sendBuffer, targets[i])
                    }
                }

                // A longer datagram is truncated on receive; only the sender address and the
                // arrival time are used.
                val receiveBuffer = ByteBuffer.allocate(1024)
                while (activeProbes.isNotEmpty()) {
                    // A zero return means no reply came within one second, so sendRound pads and
                    // resends every unfinished probe.
                    if (selector.select(1000L) != 0) {
                        val selectedKeys = selector.selectedKeys()
                        handleReceived(selectedKeys, receiveBuffer, channels, selector, sendBuffer)
                    } else {
                        val allFailed = sendRound(channels, selector, sendBuffer)
                        if (allFailed) {
                            // Nothing was resent, so no probe can make further progress.
                            break
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            for (channel in channels) {
                channel?.close()
            }
        }
    }

    /**
     * Ranking entry from buildResults. avgLatency is the trimmed average, and index is the probe's
     * position in allProbes, or -1 when it has not finished.
     */
    class ProbeSlot {
        var probe: NetworkLatency? = null
        var avgLatency: Int = 0
        var index: Int = -1
    }

    /**
     * Fires a probe's finish callback. The callback may install a new listener, as activateProbe
     * does, so the field is cleared only if it still holds the one just called.
     */
    private fun notifyFinished(probe: NetworkLatency) {
        val cb = probe.pingFinishListener ?: return
        cb.onResult(probe)
        if (probe.pingFinishListener == cb) {
            probe.pingFinishListener = null
        }
    }

    /**
     * Moves a probe into the retry phase: it needs one more ping, uses an 800 ms round timeout,
     * pads misses with 1100 and rejoins activeProbes. Example: a probe holding three pings gets
     * udpCount 4, so one more round finishes it.
     */
    private fun activateProbe(probe: NetworkLatency?) {
        if (probe == null) {
            return
        }
        probe.udpCount = probe.udpCount + retryStep
        probe.timeOut = maxLatency
        probe.threshold=deadline
        activeProbes.add(probe)
        // Retry-phase handler: once every active probe has finished, it keeps only the minSuccess
        // fastest in allProbes and completes.
        probe.pingFinishListener = object : LatencyCallback<NetworkLatency> {
            override fun onResult(result: NetworkLatency) {
                if (!stopped.get()) {
                    if (!allProbes.contains(result)) {
                        allProbes.add(result)
                    }
                    if (allProbes.size == activeProbes.size) {
                        val sortedResults = buildResults()
                        //是否全部都是成功,这里表示对所有网络的测速都有了结果
                        allProbes.clear()
                        for (i in 0 until minSuccess) {
                            // Guards against fewer than minSuccess ranked probes.
                            if (i < sortedResults.size) {
                                val latency = sortedResults[i]!!
                                latency.let { l -> l.probe?.let { allProbes.add(it) } }
                            }
                        }

                        complete()
                    }
                }
            }
        }
    }

    /**
     * Each reply becomes one ping measured from the probe's lastTime. The channel is then closed,
     * so later copies of the burst are ignored, and a fresh channel starts the next round if more
     * pings are needed.
     */
    private fun handleReceived(
        selectedKeys: MutableSet<SelectionKey>,
        receiveBuffer: ByteBuffer,
        channels: Array<DatagramChannel?>,
        selector: Selector,
        sendBuffer: ByteBuffer
    ) {
        val dealIndex = ArrayList<Int>()
        for (key in selectedKeys) {
            if (key.isReadable) {
                val channel = key.channel() as DatagramChannel
                // In nonblocking mode receive returns null when no datagram is waiting; that key,
                // or an unknown sender, is skipped.
                val sender = receiveSender(channel, receiveBuffer) ?: continue
                val probe = latencyByIp[sender.address.hostAddress] ?: continue
                val elapsed = System.currentTimeMillis() - probe.lastTime
                String(receiveBuffer.array(), 0, receiveBuffer.limit(), Charsets.UTF_8)
                // Pings never grow past udpCount.
                if (probe.pings.size < probe.udpCount) {
                    probe.pings.add(elapsed.toInt())
                }
                if (probe.pings.size == probe.udpCount) {
                    notifyFinished(probe)
                }
                val index = channels.indexOf(channel)
                // Marks this index as answered so resendTimedOut leaves it alone.
                dealIndex.add(index)
                channel.close()
                if (probe.pings.size < probe.udpCount && !probe.isActive) {
                    val ip=IpEndpoint(sender.address.hostAddress, sender.port)
                    sendPings(channels, selector, sendBuffer, probe, index, ip)
                }
            }
        }

        // Selected keys must be cleared by hand, or the next select reports them again.
        selectedKeys.clear()
        // Channels that stayed silent in this batch are checked against their per-round timeout.
        resendTimedOut(channels, dealIndex, selector, sendBuffer)
    }


    /**
     * The buffer is cleared so receiving starts at position zero, and flip sets limit to the
     * received length; the return is null when nothing was received.
     */
    private fun receiveSender(channel: DatagramChannel, receiveBuffer: ByteBuffer): InetSocketAddress? {
        receiveBuffer.clear()
        val sender = channel.receive(receiveBuffer)
        val address = sender as? InetSocketAddress
        receiveBuffer.flip()
        return address
    }

    /**
     * Replaces the closed channel at index in the shared array, stamps lastTime and sends a
     * ten-datagram burst to ipEndpoint.
     */
    private fun sendPings(
        channels: Array<DatagramChannel?>,
        selector: Selector,
        sendBuffer: ByteBuffer,
        probe: NetworkLatency,
        index: Int,
        ipEndpoint:IpEndpoint
    ) {
        channels[index] = DatagramChannel.open()
        channels[index]?.configureBlocking(false)
        channels[index]?.register(selector, SelectionKey.OP_READ)
        val target = InetSocketAddress(ipEndpoint.ip, ipEndpoint.port)
        probe.lastTime = System.currentTimeMillis()
        for (k in 0..9) {
            sendBuffer.rewind()
            channels[index]?.send(sendBuffer, target)
        }
    }

    /**
     * In-place exchange sort, O(n²); lists with zero or one element are left unchanged.
     */
    private fun sortAscending(pings: MutableList<Int>) {
        for (i in 0..<pings.size - 1) {
            for (j in i + 1..<pings.size) {
                val a = pings[i]
                val b = pings[j]
                if (b < a) {
                    pings[i] = b
                    pings[j] = a
                }
            }
        }
    }


    /**
     * Trimmed mean: drops the lowest and highest value when there are more than two pings, then
     * integer-divides. Example: [600, 80, 120] trims to [120] and returns 120; [90, 100] returns
     * 95; an empty list returns threshold. It sorts the list it is given.
     */
    private fun averageLatency(pingList: ArrayList<Int>, threshold: Int): Int {
        if (pingList.size == 0) {
            return threshold
        }

        sortAscending(pingList)
        if (pingList.size > 2) {
            pingList.removeAt(0)
            pingList.removeAt(pingList.size - 1)
        }

        // A Long sum keeps adding from overflowing Int.
        var sum = 0L
        for (i in pingList.indices) {
            sum += pingList[i].toLong()
        }

        return (sum / pingList.size).toInt()
    }

    /**
     * Marking every probe isActive blocks further sends, and clearing the list ends the receive
     * loop in start().
     */
    private fun cancelProbes() {
        for (i in activeProbes.indices) {
            val probe = activeProbes[i]
            probe.isActive = true
        }
        activeProbes.clear()
    }

    //根据average，从小到大排序
    private fun buildResults(): Array<ProbeSlot?> {
        // Ranks only activeProbes. An unfinished probe is averaged over the pings it has so far.
        val n = activeProbes.size
        val slots = arrayOfNulls<ProbeSlot>(n)
        for (i in 0..<n) {
            val probe = activeProbes[i]
            // A copy is passed because averageLatency sorts and trims its argument.
            val avg = averageLatency(ArrayList(probe.pings), probe.threshold)
            val slot = ProbeSlot()
            slot.probe = probe
            slot.index = allProbes.indexOf(probe)
            slot.avgLatency = avg
            slots[i] = slot
        }

        // Ascending by avgLatency, so rank 0 is the fastest.
        for (i in 0..<n - 1) {
            for (j in i + 1..<n) {
                val a = slots[i]!!
                val b = slots[j]!!
                if (b.avgLatency < a.avgLatency) {
                    slots[i] = b
                    slots[j] = a
                }
            }
        }

        return slots
    }

    /**
     * Blocks further callbacks, then publishes a copy of allProbes through results and listener;
     * the listener runs on the IO coroutine.
     */
    private fun complete() {
        stopped.set(true)
        val list = ArrayList<NetworkLatency>()
        for (i in allProbes.indices) {
            list.add(allProbes[i])
        }
        this.results = list
        if (this.listener != null) {
            this.listener!!.onResult(list)
        }
    }

    /**
     * Runs after a full second with no reply. It pads each unfinished probe with its threshold,
     * fires finish callbacks and starts a new round for probes still short of udpCount. Returns
     * true when no round started, which ends start()'s loop. Example: udpCount 3 with one ping
     * gives [x, 600] and a resend.
     */
    private fun sendRound(channels: Array<DatagramChannel?>, selector: Selector, sendBuffer: ByteBuffer): Boolean {
        var activity = 0
        for (i in channels.indices) {
            // Every channel is closed, so late replies to the previous burst are not counted.
            channels[i]?.close()
            val probe = latencyByIp[ips[i].ip]
            if (probe == null) {
                continue
            }
            if (probe.pings.size < probe.udpCount && !probe.isActive) {
                probe.pings.add(probe.threshold)
            }
            if (probe.pings.size == probe.udpCount) {
                notifyFinished(probe)
            }

            if (probe.pings.size < probe.udpCount && !probe.isActive) {
                channels[i] = DatagramChannel.open()
                channels[i]?.configureBlocking(false)
                channels[i]?.register(selector, SelectionKey.OP_READ)
                val target = InetSocketAddress(ips[i].ip, ips[i].port)
                probe.lastTime = System.currentTimeMillis()
                for (k in 0..9) {
                    sendBuffer.rewind()
                    channels[i]!!.send(sendBuffer, target)
                }
                activity++
            }
        }

        return activity == 0
    }

    /**
     * For each channel not answered in this batch, a round times out once more than timeOut ms
     * have passed since lastTime (1000 in the first phase, 800 after a retry). Example: a round
     * sent 1200 ms ago with timeOut 1000 is padded with threshold and closed, then either finishes
     * or is resent.
     */
    private fun resendTimedOut(
        channels: Array<DatagramChannel?>,
        dealIndex: MutableList<Int>,
        selector: Selector,
        sendBuffer: ByteBuffer
    ) {
        for (i in channels.indices) {
            if (!dealIndex.contains(i)) {
                val probe = latencyByIp[ips[i].ip]
                if (probe == null) {
                    continue
                }

                val time = probe.lastTime
                val currentTime = System.currentTimeMillis()
                val timeout = currentTime - time > probe.timeOut
                if (timeout) {
                    if (probe.pings.size < probe.udpCount && !probe.isActive) {
                        probe.pings.add(probe.threshold)
                    }

                    channels[i]?.close()
                    val target = IpEndpoint(ips[i].ip, ips[i].port)
                    if (probe.pings.size == probe.udpCount) {
                        notifyFinished(probe)
                    } else if (probe.pings.size < probe.udpCount && !probe.isActive) {
                        sendPings(channels, selector, sendBuffer, probe, i, target)
                    }
                }
            }
        }
    }

    /**
     * A channel must be nonblocking before it can be registered with a Selector; index i serves
     * ips[i] throughout.
     */
    private fun openChannels(count: Int, selector: Selector): Array<DatagramChannel?> {
        val channels = arrayOfNulls<DatagramChannel>(count)
        for (i in 0..<count) {
            channels[i] = DatagramChannel.open()
            channels[i]?.configureBlocking(false)
            channels[i]?.register(selector, SelectionKey.OP_READ)
        }

        return channels
    }

    /**
     * Creates one first-phase probe per endpoint (3 pings, threshold 600, timeout 1000,
     * latencyCallback) and returns send targets in the order of ips.
     */
    private fun initProbes(ips: Array<IpEndpoint>): Array<InetSocketAddress?> {
        val targets = arrayOfNulls<InetSocketAddress>(ips.size)

        for (i in ips.indices) {
            targets[i] = InetSocketAddress(ips[i].ip, ips[i].port)
            val probe = NetworkLatency(IpEndpoint(ips[i].ip, ips[i].port),
                udpCount = pingCount, threshold = initialLatency, timeOut = 1000, pingFinishListener = latencyCallback)
            activeProbes.add(probe)
            latencyByIp[ips[i].ip] = probe
        }

        return targets
    }

    companion object
}
