package com.galtenor.kxqp.model

/** The "allPrice" block of the pay settings; nothing reads its fields yet. */
class AllSku
