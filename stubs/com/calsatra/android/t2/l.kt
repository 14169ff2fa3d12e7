// Stand-in for the BI analytics SDK's start-up config (not served): app id, channel, addresses, encryptor, log
// hook and the SDK's switches, kept as set.
package com.calsatra.android.t2

class l(val appId: String, val channel: String) {
    var uriConfig: n? = null
    var encryptor: ((ByteArray?, Int) -> ByteArray?)? = null
    var logger: ((String, Throwable?) -> Unit)? = null
    val switches = HashMap<String, Boolean>()

    fun x0(config: n?) { uriConfig = config }
    fun o0(encryptor: (ByteArray?, Int) -> ByteArray?) { this.encryptor = encryptor }
    fun t0(logger: (String, Throwable?) -> Unit) { this.logger = logger }
    fun m0(on: Boolean) { switches["m0"] = on }
    fun r0(on: Boolean) { switches["r0"] = on }
    fun p0(on: Boolean) { switches["p0"] = on }
    fun u0(on: Boolean) { switches["u0"] = on }
    fun l0(on: Boolean) { switches["l0"] = on }
    fun n0(on: Boolean) { switches["n0"] = on }
    fun s0(on: Boolean) { switches["s0"] = on }
    fun q0(on: Boolean) { switches["q0"] = on }
}
