package com.calsatra.android.mmkv

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.StorageFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** I2: the app's SharedPreferences files move into MMKV once; the listed strategy files are only marked. */
@RunWith(RobolectricTestRunner::class)
class MmkvMigrationTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun preferencesAreCopiedOnceAndSkippedFilesOnlyMarked() = runBlocking {
        app.getSharedPreferences(PreferenceFile.SP_PAY.fileName, Context.MODE_PRIVATE).edit()
            .putString("order", "A1").putInt("count", 3).putStringSet("skus", setOf("week", "year")).commit()
        app.getSharedPreferences(StorageFile.DNS.fileName, Context.MODE_PRIVATE).edit()
            .putString("resolver", "doh").commit()

        MMKVUtils.initMMKVSDK(app, false)
        MMKVUtils.performMMKVMigration(app)

        val pay = MMKVUtils.getMMKV(PreferenceFile.SP_PAY.fileName)!!
        assertEquals("A1", pay.getString("order", null))
        assertEquals(3, pay.getInt("count", 0))
        assertEquals(setOf("week", "year"), pay.getStringSet("skus", null))
        assertNull(MMKVUtils.getMMKV(StorageFile.DNS.fileName)!!.getString("resolver", null))

        // A second run finds the marker and does not copy the old value over a newer one.
        pay.putString("order", "B2")
        MmkvMigrator.migrate(app, PreferenceFile.SP_PAY.fileName)
        assertEquals("B2", pay.getString("order", null))
    }
}
