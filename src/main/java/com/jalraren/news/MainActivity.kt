/*
 * Hosts a NewsViewModel in a ViewModelStore the activity owns itself. The store is cleared in
 * onDestroy, which runs the model's onCleared.
 */
package com.jalraren.news

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.jalraren.news.ui.NewsViewModel

class MainActivity : Activity(), ViewModelStoreOwner {
    /**
     * Each activity instance gets a new store, so a recreated activity also builds a new model.
     */
    override val viewModelStore = ViewModelStore()

    lateinit var viewModel: NewsViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NewsViewModel loads home in its init.
        viewModel = ViewModelProvider.create(this)[NewsViewModel::class]
    }

    override fun onDestroy() {
        viewModelStore.clear()
        super.onDestroy()
    }
}
