package com.jalraren.news.model

import kotlinx.serialization.Serializable

/**
 * The resources WordPress inlines under _embedded; no caller reads one, so unknown keys are skipped.
 */
@Serializable
class Embedded
