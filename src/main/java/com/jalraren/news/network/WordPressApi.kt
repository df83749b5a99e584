/*
 * Fetches posts and categories from a WordPress REST endpoint and decodes the JSON replies into
 * WpPost and WpCategory models. One Ktor client, built per instance with JSON negotiation and
 * timeouts, serves every request method. Each method adds query parameters to the base path,
 * throws on any status but 200, and otherwise returns the decoded body.
 */
package com.jalraren.news.network

import com.jalraren.news.model.WpCategory
import com.jalraren.news.model.WpPost
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class WordPressApi {

    private val client = HttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    // Unknown keys are skipped instead of failing decoding, and with explicitNulls
                    // off, absent nullable fields decode as null.
                    ignoreUnknownKeys = true
                    isLenient = true
                    explicitNulls = false
                }
            )
        }

        install(HttpTimeout) {
            // The whole request is capped at 60 s, connecting at 20 s and silence on the socket at
            // 60 s; going over one makes the call throw.
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 20_000
            socketTimeoutMillis = 60_000
        }
    }

    /**
     * The news.base system property overrides this default, and it is read once when the instance
     * is built.
     */
    private val base = System.getProperty("news.base", "https://news.example/wp-json/wp/v2")

    suspend fun latestPosts(
        page: Int = 1,
        perPage: Int = 15
    ): List<WpPost> {
        val response = client.get("$base/posts") {
            url {
                parameters.append("page", page.toString())
                // perPage is clamped, so 0 becomes 1 and 50 becomes 20, while page is sent
                // unchecked.
                parameters.append("per_page", perPage.coerceIn(1, 20).toString())
                // The _embed parameter asks WordPress to inline linked resources in each post's
                // _embedded field.
                parameters.append("_embed", "1")
            }
        }
        // Only exactly 200 counts as success, so even another 2xx code throws with its number and
        // description.
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Posts API Error: ${response.status.value} ${response.status.description}")
        }
        return response.body()
    }

    suspend fun categories(): List<WpCategory> {
        val response = client.get("$base/categories") {
            url {
                parameters.append("per_page", "100")
                // Only non-empty categories come back, at most 100, since no later page is
                // requested.
                parameters.append("hide_empty", "true")
            }
        }
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Categories API Error: ${response.status.value} ${response.status.description}")
        }
        return response.body()
    }

    suspend fun categoryPosts(
        categoryId: Int,
        page: Int = 1
    ): List<WpPost> {
        val response = client.get("$base/posts") {
            url {
                parameters.append("categories", categoryId.toString())
                parameters.append("page", page.toString())
                parameters.append("per_page", "10")
                parameters.append("_embed", "1")
            }
        }
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Category API Error: ${response.status.value} ${response.status.description}")
        }
        return response.body()
    }

    suspend fun search(query: String): List<WpPost> {
        val cleanQuery = query.trim()
        // A blank or whitespace-only query returns an empty list without a network call.
        if (cleanQuery.isEmpty()) return emptyList()

        val response = client.get("$base/posts") {
            url {
                parameters.append("search", cleanQuery)
                parameters.append("per_page", "20")
                parameters.append("_embed", "1")
            }
        }
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Search API Error: ${response.status.value} ${response.status.description}")
        }
        return response.body()
    }

    suspend fun post(id: Int): WpPost {
        val response = client.get("$base/posts/$id") {
            url {
                parameters.append("_embed", "1")
            }
        }
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Post API Error: ${response.status.value} ${response.status.description}")
        }
        // The path names one post by id, so the body decodes as a single object, not a list.
        return response.body()
    }

    fun close() = client.close()
}
