package com.landerex

import com.calsatra.stubserver.LocalServers
import org.junit.BeforeClass

/** A test class whose app talks to the server stand-ins: they are started once for the class (its own JVM). */
abstract class ServersTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }
}
