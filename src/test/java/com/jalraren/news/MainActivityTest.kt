/*
 * Robolectric tests that start MainActivity and check its NewsViewModel against a running
 * WordPress server. Each test starts the activity, waits on a loading flag, then checks state such
 * as home sections, category paging, search, going back home, single-post lookup and error
 * reporting. The view model works asynchronously, so every check is preceded by a wait through
 * until.
 */
package com.jalraren.news

import android.os.Looper
import com.jalraren.news.network.WordPressApi
import com.jalraren.news.ui.NewsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the app against the sample news of server/wordpress. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() drives the activity through onCreate, which starts the home load, so the wait is
     * needed before posts are read.
     */
    private fun start(): NewsViewModel {
        val viewModel = Robolectric.buildActivity(MainActivity::class.java).setup().get().viewModel
        until { !viewModel.loading }
        return viewModel
    }

    /**
     * Each round drains the main looper so posted work runs, then sleeps briefly to let other
     * threads progress. The wait fails after 30 seconds.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * first throws if the home load returned no category with this slug.
     */
    private fun NewsViewModel.open(slug: String) {
        loadCategory(categories.first { it.slug == slug })
        until { !categoryLoading }
    }

    @Test
    fun startLoadsHome() {
        val viewModel = start()
        assertNull(viewModel.error)
        assertFalse(viewModel.loading)
        // The home feed should hold 15 posts, newest first, and three sections of 4, 2 and 2 posts
        // matched by a title word.
        assertEquals(15, viewModel.posts.size)
        assertEquals(viewModel.posts.map { it.date }.sortedDescending(), viewModel.posts.map { it.date })
        assertEquals(setOf("chhattisgarh-news", "astrology", "desh"), viewModel.categories.map { it.slug }.toSet())
        assertEquals(4, viewModel.chhattisgarhPosts.size)
        assertTrue(viewModel.chhattisgarhPosts.all { "Chhattisgarh" in it.title.rendered })
        assertEquals(2, viewModel.astrologyPosts.size)
        assertTrue(viewModel.astrologyPosts.all { "Astrology" in it.title.rendered })
        assertEquals(2, viewModel.nationalPosts.size)
        assertTrue(viewModel.nationalPosts.all { "Desh" in it.title.rendered })
    }

    @Test
    fun categoryPagesUntilTheLast() {
        val viewModel = start()
        viewModel.open("chhattisgarh-news")
        // Paging trace: the first page has 10 posts, and the second adds 2 new ids for 12. A third
        // request adds nothing, so paging stops after the last page.
        assertEquals(10, viewModel.categoryPosts.size)
        assertEquals("Chhattisgarh News", viewModel.selectedCategoryName)
        viewModel.loadMoreCategory()
        until { !viewModel.loadingMore }
        assertEquals(12, viewModel.categoryPosts.map { it.id }.distinct().size)
        viewModel.loadMoreCategory()
        until { !viewModel.loadingMore }
        assertEquals(12, viewModel.categoryPosts.size)
    }

    @Test
    fun searchReplacesPostsWithMatches() {
        val viewModel = start()
        // The padded query should match like "Monsoon", while a blank query should leave the
        // previous results in place.
        viewModel.search(" Monsoon ")
        until { !viewModel.loading }
        assertEquals(5, viewModel.posts.size)
        assertTrue(viewModel.posts.all { "Monsoon" in it.title.rendered })
        val found = viewModel.posts
        viewModel.search("  ")
        until { !viewModel.loading }
        assertEquals(found, viewModel.posts)
    }

    @Test
    fun backToHomeClearsTheCategoryAndKeepsPosts() {
        val viewModel = start()
        val home = viewModel.posts
        viewModel.open("astrology")
        // Going home clears the category state and reuses the home posts without reloading.
        viewModel.backToHome()
        assertNull(viewModel.selectedCategoryId)
        assertEquals("", viewModel.selectedCategoryName)
        assertTrue(viewModel.categoryPosts.isEmpty())
        assertEquals(home, viewModel.posts)
        assertFalse(viewModel.loading)
        viewModel.open("chhattisgarh-news")
        viewModel.loadMoreCategory()
        // Going home while the next page is still loading must not let that page refill
        // categoryPosts.
        viewModel.backToHome()
        until { !viewModel.loadingMore }
        assertTrue(viewModel.categoryPosts.isEmpty())
    }

    @Test
    fun onePostByIdAndUnknownIdFails() = runBlocking {
        val latest = start().posts.first()
        assertEquals(latest.title, WordPressApi().post(latest.id).title)
        try {
            WordPressApi().post(999_999)
            fail("no error for an unknown post")
        } catch (e: Exception) {
            assertTrue(e.message, e.message!!.startsWith("Post API Error: 404"))
        }
    }

    @Test
    fun unreachableServerShowsError() {
        val base = System.getProperty("news.base")
        // The property is pointed at a local address expected to refuse connections, then restored
        // in finally for later tests.
        System.setProperty("news.base", "http://127.0.0.1:9/wp-json/wp/v2")
        try {
            val viewModel = start()
            assertTrue(viewModel.error, viewModel.error!!.startsWith("News load error:"))
            assertFalse(viewModel.loading)
        } finally {
            System.setProperty("news.base", base)
        }
    }

    @Test
    fun pageSizeIsAtLeastOne() = runBlocking {
        // A page size of 0 should still return one post.
        assertEquals(1, WordPressApi().latestPosts(1, 0).size)
    }
}
