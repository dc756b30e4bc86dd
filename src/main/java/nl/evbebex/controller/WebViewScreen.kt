package nl.evbebex.controller

import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import nl.evbebex.R
import nl.alverex.wemalibrary.ApplicationActivity
import nl.alverex.wemalibrary.DialogHelper

class WebViewScreen: ApplicationActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdf_webview)

        setupToolbar(findViewById(R.id.toolbar))
        showBackButton()
        // Clears the toolbar title so only the back button shows.
        title = ""

        setupPdfWebView()
    }

    private fun setupPdfWebView(){
        DialogHelper.showProgressDialog()
        val webSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON

        findViewById<WebView>(R.id.webview).webViewClient = object: WebViewClient(){
            // Each page finish either triggers another load of the same target or, once
            // originalUrl is set, hides the progress dialog shown at setup.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Reload while the page has no original URL yet, otherwise loading is done
                if(view?.originalUrl == null){
                    loadTarget()
                } else {
                    DialogHelper.hideProgressDialog()
                }
            }
        }

        loadTarget()
    }

    // isPdf defaults to true, so the url is wrapped (encoded, as one parameter) in the Google
    // Docs viewer unless the caller passes false explicitly.
    private fun loadTarget() {
        if(intent.getBooleanExtra("isPdf", true))
            findViewById<WebView>(R.id.webview).loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(intent.getStringExtra("url")))
        else
            findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra("url")!!)
    }
}
