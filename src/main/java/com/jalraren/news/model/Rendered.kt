package com.jalraren.news.model

import kotlinx.serialization.Serializable

/**
 * WordPress sends title, excerpt and content as {"rendered": "..."}.
 */
@Serializable
data class Rendered(
    val rendered: String = ""
)
