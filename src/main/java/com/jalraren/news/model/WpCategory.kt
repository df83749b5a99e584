/*
 * Category record; every field has a default, so absent JSON keys decode.
 */
package com.jalraren.news.model

import kotlinx.serialization.Serializable

@Serializable
data class WpCategory(
    val id: Int = 0,
    val name: String = "",
    val slug: String = ""
)
