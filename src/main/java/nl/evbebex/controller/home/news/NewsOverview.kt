/*
 * Shows the news list screen, where the toolbar hides its image and shows a translated title
 * instead. A progress dialog covers the first load, and both the initial load and each
 * pull-to-refresh run refreshNews.
 */
package nl.evbebex.controller.home.news

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import kotlinx.android.synthetic.main.news_overview.*

import nl.evbebex.R
import nl.evbebex.api.Api
import nl.evbebex.helper.DataStorage
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper
import nl.alverex.wemalibrary.globalContext

class NewsOverview : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_overview)
        setupToolbar(findViewById(R.id.toolbar))

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.toolbar_img).visibility = View.GONE
        with(findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title)){
            visibility = View.VISIBLE
            text = DataStorage.translations["news_title"].toString()
        }
        showBackButton()

        DialogHelper.showProgressDialog()

        refreshNews()

        swipe_refresh_layout.setOnRefreshListener { refreshNews() }
    }

    private fun refreshNews(){
        Api.getAllNews {
            // The callback ends both the swipe spinner and the progress dialog, then rebuilds the
            // list.
            swipe_refresh_layout.isRefreshing = false
            DialogHelper.hideProgressDialog()

            setupList()
        }
    }

    private fun setupList(){
        // A fresh layout manager and adapter are set on every refresh, so each load rebinds all
        // rows from DataStorage.news.
        news_list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(globalContext)
        news_list.adapter = NewsAdapter()
    }
}
