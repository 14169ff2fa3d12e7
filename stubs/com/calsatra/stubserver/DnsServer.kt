// Stand-in for the public DNS resolvers that CustomDns asks (8.8.8.8, 1.1.1.1): a UDP DNS server on 127.0.0.1
// (dnsjava builds and parses the packets) that answers A queries for the names in dns.txt and NXDOMAIN otherwise.
package com.calsatra.stubserver

import org.xbill.DNS.ARecord
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Rcode
import org.xbill.DNS.Section
import org.xbill.DNS.Type
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

class DnsServer(port: Int) {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), port))

    fun start() = Thread({
        val buffer = ByteArray(512)
        while (!socket.isClosed) {
            val packet = DatagramPacket(buffer, buffer.size)
            runCatching {
                socket.receive(packet)
                val reply = answer(Message(packet.data.copyOf(packet.length))).toWire()
                socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }
    }, "app-dns").apply { isDaemon = true }.start()

    fun stop() = socket.close()

    private fun answer(query: Message): Message = Message(query.header.getID()).apply {
        header.setFlag(Flags.QR.toInt())
        header.setFlag(Flags.RA.toInt())
        addRecord(query.question, Section.QUESTION)
        val name = query.question.name
        val address = LocalServers.dnsAnswer(name.toString(true))
        if (address == null) header.setRcode(Rcode.NXDOMAIN)
        else if (query.question.type == Type.A) addRecord(ARecord(name, DClass.IN, 300, InetAddress.getByName(address)), Section.ANSWER)
    }
}
