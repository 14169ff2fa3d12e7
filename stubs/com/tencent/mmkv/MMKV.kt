// Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv): the served package needs Android's
// native liblog and cannot load on a JVM. Members the app calls only; each id keeps its values in
// memory and in one file under <files dir>/mmkv, rewritten on every change.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

class MMKV private constructor(private val file: File) : SharedPreferences, SharedPreferences.Editor {

    fun interface LibLoader {
        fun loadLibrary(libName: String)
    }

    private val values: MutableMap<String, Any> = LinkedHashMap<String, Any>().also { load(it) }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").apply { mkdirs() }
            rootDir = dir
            return dir.absolutePath
        }

        /** No native library is loaded here, so the loader is never called. */
        @JvmStatic
        fun initialize(context: Context, loader: LibLoader?): String = initialize(context)

        /**
         * The mode is ignored here: each process keeps its own copy in memory and rewrites the
         * whole file, so MULTI_PROCESS_MODE does not share changes between processes as it does in
         * the real MMKV.
         */
        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV {
            val dir = rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return synchronized(instances) { instances.getOrPut(mmapID) { MMKV(File(dir, mmapID)) } }
        }
    }

    private fun load(into: MutableMap<String, Any>) {
        if (!file.exists()) return
        runCatching {
            DataInputStream(file.inputStream().buffered()).use { input ->
                repeat(input.readInt()) {
                    val key = input.readUTF()
                    into[key] = when (input.readByte().toInt()) {
                        0 -> input.readUTF()
                        1 -> input.readInt()
                        2 -> input.readLong()
                        3 -> input.readFloat()
                        4 -> input.readBoolean()
                        else -> (0 until input.readInt()).mapTo(LinkedHashSet()) { input.readUTF() }
                    }
                }
            }
        }
    }

    private fun save() {
        val tmp = File(file.path + ".tmp")
        DataOutputStream(tmp.outputStream().buffered()).use { out ->
            out.writeInt(values.size)
            for ((key, value) in values) {
                out.writeUTF(key)
                when (value) {
                    is String -> { out.writeByte(0); out.writeUTF(value) }
                    is Int -> { out.writeByte(1); out.writeInt(value) }
                    is Long -> { out.writeByte(2); out.writeLong(value) }
                    is Float -> { out.writeByte(3); out.writeFloat(value) }
                    is Boolean -> { out.writeByte(4); out.writeBoolean(value) }
                    is Set<*> -> { out.writeByte(5); out.writeInt(value.size); value.forEach { out.writeUTF(it.toString()) } }
                }
            }
        }
        tmp.renameTo(file)
    }

    private fun set(key: String?, value: Any?): MMKV = synchronized(values) {
        if (key == null) return this
        if (value == null) values.remove(key) else values[key] = value
        save()
        return this
    }

    private inline fun <reified T> read(key: String?, defValue: T): T =
        synchronized(values) { values[key] as? T ?: defValue }

    fun containsKey(key: String): Boolean = synchronized(values) { values.containsKey(key) }

    fun removeValueForKey(key: String) { set(key, null) }

    fun allKeys(): Array<String>? = synchronized(values) { values.keys.toTypedArray() }

    /**
     * Returns a copy of every value with its type here, whereas the real MMKV's getAll throws
     * UnsupportedOperationException and points callers to allKeys.
     */
    override fun getAll(): MutableMap<String, *> = synchronized(values) { HashMap(values) }
    override fun getString(key: String?, defValue: String?): String? = read(key, defValue)
    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? =
        synchronized(values) { (values[key] as? Set<*>)?.mapTo(LinkedHashSet()) { it.toString() } ?: defValues }
    override fun getInt(key: String?, defValue: Int): Int = read(key, defValue)
    override fun getLong(key: String?, defValue: Long): Long = read(key, defValue)
    override fun getFloat(key: String?, defValue: Float): Float = read(key, defValue)
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = read(key, defValue)
    override fun contains(key: String?): Boolean = synchronized(values) { values.containsKey(key) }
    override fun edit(): SharedPreferences.Editor = this
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        throw UnsupportedOperationException("Not implement in MMKV")
    }
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        throw UnsupportedOperationException("Not implement in MMKV")
    }

    override fun putString(key: String?, value: String?): SharedPreferences.Editor = set(key, value)
    override fun putStringSet(key: String?, values: Set<String>?): SharedPreferences.Editor =
        set(key, values?.let { LinkedHashSet(it) })
    override fun putInt(key: String?, value: Int): SharedPreferences.Editor = set(key, value)
    override fun putLong(key: String?, value: Long): SharedPreferences.Editor = set(key, value)
    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = set(key, value)
    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = set(key, value)
    override fun remove(key: String?): SharedPreferences.Editor = set(key, null)
    override fun clear(): SharedPreferences.Editor = synchronized(values) { values.clear(); save(); this }
    override fun commit(): Boolean = true
    override fun apply() {}
}
