/*
 * Holds one post decoded with kotlinx.serialization; every field has a default, so an absent JSON
 * key decodes to that default.
 */
package com.jalraren.news.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key _embedded fills embedded, which is null when that key is absent.
 */
@Serializable
data class WpPost(
    val id: Int = 0,
    val date: String = "",
    val link: String = "",
    val slug: String = "",
    val status: String = "",
    val title: Rendered = Rendered(),
    val excerpt: Rendered = Rendered(),
    val content: Rendered = Rendered(),
    @SerialName("_embedded") val embedded: Embedded? = null
)
