/*
 * Holds the Compose-observable state for a news screen backed by a WordPress API client, covering
 * the home feed, category browsing and search. Creating the view model loads the latest posts and
 * categories, then fills three home sections whose ids are looked up by category slug. Choosing a
 * category cancels the previous category load and any pending page fetch before loading page one.
 * Further pages are appended while the last page held ten posts. Failures surface as a message
 * string in error.
 */
package com.jalraren.news.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalraren.news.model.WpCategory
import com.jalraren.news.model.WpPost
import com.jalraren.news.network.WordPressApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class NewsViewModel : ViewModel() {
    private val api = WordPressApi()

    /**
     * The home feed and search share posts, so a search result replaces the latest posts until
     * loadHome runs again.
     */
    var posts by mutableStateOf<List<WpPost>>(emptyList()); private set
    var categories by mutableStateOf<List<WpCategory>>(emptyList()); private set

    var chhattisgarhPosts by mutableStateOf<List<WpPost>>(emptyList()); private set
    var astrologyPosts by mutableStateOf<List<WpPost>>(emptyList()); private set
    var nationalPosts by mutableStateOf<List<WpPost>>(emptyList()); private set

    var categoryPosts by mutableStateOf<List<WpPost>>(emptyList()); private set
    var selectedCategoryName by mutableStateOf(""); private set
    var selectedCategoryId by mutableStateOf<Int?>(null); private set

    var loading by mutableStateOf(false); private set
    var categoryLoading by mutableStateOf(false); private set
    var loadingMore by mutableStateOf(false); private set

    var error by mutableStateOf<String?>(null); private set

    /**
     * The paging cursor and flag are reset by loadCategory and advanced only by loadMoreCategory
     * after a non-empty page.
     */
    private var currentCategoryPage = 1
    private var canLoadMoreCategory = true
    private var categoryJob: Job? = null
    private var loadMoreJob: Job? = null

    init {
        loadHome()
    }

    fun loadHome() {
        viewModelScope.launch {
            loading = true
            error = null

            try {
                posts = api.latestPosts(1, 15)
                categories = api.categories()
                // The sections must come after categories is set, because findCategoryId reads
                // that list.
                loadHomeSections()
            } catch (e: Exception) {
                error = "News load error: ${cleanError(e)}"
            } finally {
                loading = false
            }
        }
    }

    private suspend fun loadHomeSections() {
        val chhattisgarhId = findCategoryId(listOf("chhattisgarh-news", "chhattisgarh"))
        val astrologyId = findCategoryId(listOf("astrology-news", "astrology", "jyotish"))
        val nationalId = findCategoryId(listOf("national-news", "national", "desh"))

        // Each section fails on its own: an error empties only that section and leaves error
        // untouched. An unmatched slug keeps whatever the section held before.
        if (chhattisgarhId != null) {
            try { chhattisgarhPosts = api.categoryPosts(chhattisgarhId, 1).take(4) } catch (_: Exception) { chhattisgarhPosts = emptyList() }
        }
        if (astrologyId != null) {
            try { astrologyPosts = api.categoryPosts(astrologyId, 1).take(4) } catch (_: Exception) { astrologyPosts = emptyList() }
        }
        if (nationalId != null) {
            try { nationalPosts = api.categoryPosts(nationalId, 1).take(4) } catch (_: Exception) { nationalPosts = emptyList() }
        }
    }

    /**
     * Categories are scanned in API order and the first one matching any slug wins. If "desh"
     * appears before "national", the id of "desh" is used.
     */
    private fun findCategoryId(slugs: List<String>): Int? =
        categories.firstOrNull { c -> slugs.any { s -> c.slug.equals(s, ignoreCase = true) } }?.id

    fun loadCategory(category: WpCategory) {
        val previous = categoryJob
        categoryJob = viewModelScope.launch {
            // The earlier category and its pending page are cancelled first, so neither lands in
            // this category's list.
            previous?.cancelAndJoin()
            loadMoreJob?.cancelAndJoin()
            categoryLoading = true
            error = null
            selectedCategoryId = category.id
            selectedCategoryName = category.name
            currentCategoryPage = 1
            canLoadMoreCategory = true
            try {
                categoryPosts = api.categoryPosts(category.id, 1)
                // A first page shorter than ten posts is treated as the last one, so 7 posts stops
                // further loads. A failed first page leaves paging enabled.
                if (categoryPosts.size < 10) canLoadMoreCategory = false
            } catch (e: Exception) {
                error = "Category error: ${cleanError(e)}"
            } finally {
                categoryLoading = false
            }
        }
    }

    fun loadMoreCategory() {
        val categoryId = selectedCategoryId ?: return
        // No request is made until a category is selected, nor while a page is in flight or the
        // end has been reached.
        if (loadingMore || !canLoadMoreCategory) return
        loadMoreJob = viewModelScope.launch {
            loadingMore = true
            try {
                val nextPage = currentCategoryPage + 1
                val newPosts = api.categoryPosts(categoryId, nextPage)
                if (newPosts.isEmpty()) {
                    canLoadMoreCategory = false
                } else {
                    categoryPosts = categoryPosts + newPosts
                    // The page number advances only after a non-empty page succeeds, so a failed
                    // page is requested again under the same number on the next call.
                    currentCategoryPage = nextPage
                    if (newPosts.size < 10) canLoadMoreCategory = false
                }
            } catch (_: Exception) {
                // A failed further page keeps the posts already shown
            } finally {
                loadingMore = false
            }
        }
    }

    fun search(query: String) {
        if (query.isBlank()) return
        viewModelScope.launch {
            loading = true
            error = null
            try {
                posts = api.search(query.trim())
            } catch (e: Exception) {
                error = "Search error: ${cleanError(e)}"
            } finally {
                loading = false
            }
        }
    }

    fun backToHome() {
        selectedCategoryId = null
        selectedCategoryName = ""
        categoryPosts = emptyList()
        error = null
        loadMoreJob?.cancel()
        // The home feed is reloaded only when posts is empty, for example after a failed first
        // load; otherwise the existing feed is reused.
        if (posts.isEmpty()) loadHome()
    }

    /**
     * The API client is closed when the view model is cleared.
     */
    override fun onCleared() = api.close()

    /**
     * A message containing "Request timeout" is replaced with a fixed retry message for the user.
     * Any other message passes through unchanged, and a null message becomes "Unknown error".
     */
    private fun cleanError(e: Exception): String {
        val message = e.message ?: "Unknown error"
        return if (message.contains("Request timeout", ignoreCase = true)) {
            "Server response में ज्यादा समय लग रहा है। कृपया फिर प्रयास करें।"
        } else message
    }
}
