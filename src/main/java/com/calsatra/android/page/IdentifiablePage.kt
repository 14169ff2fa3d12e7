package com.calsatra.android.page

/** A page that names itself, e.g. "MainPage". */
interface IdentifiablePage {
    fun getIdentifier(): String
}
