/*
 * Immutable banner content: an image, a title, a description with an optional second line, and an
 * optional drawable icon for each.
 */
package com.calsatra.android.banner

import androidx.annotation.DrawableRes

data class PremiumBannerData(
    val img: Int,
    val title : String ,
    val description : String,
    val description2:String? = null,
    @DrawableRes val descriptionIcon : Int? = null,
    @DrawableRes val description2Icon : Int? = null,
)
