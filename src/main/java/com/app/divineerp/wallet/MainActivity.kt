/*
 * Shows a web page inside the app when the device reports a connected network, and otherwise shows
 * a "No Internet" message in place of the web view. onCreate checks connectivity once, then wires
 * a chrome client that drives the progress bar. It also wires a view client that keeps http(s)
 * links in the web view, hands other schemes to outside apps and swaps in the message on load
 * errors. The message then works as a retry button for the failed URL.
 */
package com.app.divineerp.wallet

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

class MainActivity : AppCompatActivity() {


    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network yields false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        try {
            if(isNetworkAvailable()) {
                // The !! throws NullPointerException when the activity has no action bar, which
                // the first catch below turns into a toast.
                supportActionBar!!.hide()
                findViewById<TextView>(R.id.noInternet).text = "No Internet"
                findViewById<TextView>(R.id.noInternet).visibility = View.GONE
                findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
                findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false
                val webSettings = findViewById<WebView>(R.id.webView).settings
                // Progress runs from 0 to 100, so a page at 40 shows the bar and a page at 100
                // hides it.
                findViewById<WebView>(R.id.webView).webChromeClient = object:WebChromeClient(){
                    override fun onProgressChanged(view: WebView, progress: Int) {
                        findViewById<ProgressBar>(R.id.progressBar).progress = progress
                        if(progress == 100) findViewById<ProgressBar>(R.id.progressBar).visibility =  View.GONE
                        else findViewById<ProgressBar>(R.id.progressBar).visibility =  View.VISIBLE
                    }
                }
                findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        // The "http" prefix matches both http and https; for a mailto: link with
                        // no app to handle it, runCatching swallows the startActivity failure.
                        if (url.startsWith("http")) view.loadUrl(url)
                        else runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                        return true // web URLs load here, other schemes open their app
                    }
                    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                        Log.w("appLog", "onScaleChanged: oldscale" + oldScale + " newScale" + newScale)
                    }
                    // Tapping the message hides it, shows the web view again and reloads
                    // failingUrl, and each error sets a fresh listener.
                    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                        Log.w("appLog", "onReceivedError: ")
                        findViewById<TextView>(R.id.noInternet).text = "No Internet"
                        findViewById<TextView>(R.id.noInternet).visibility = View.VISIBLE
                        findViewById<WebView>(R.id.webView).visibility = View.GONE
                        findViewById<TextView>(R.id.noInternet).setOnClickListener { it.visibility = View.GONE; view.visibility = View.VISIBLE; view.loadUrl(failingUrl) }
                    }
                }
                // These settings are applied before loadUrl, so the first page load already runs
                // with JavaScript and DOM storage.
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                findViewById<WebView>(R.id.webView).loadUrl("https://app.example/");
            } else {
                // When offline at launch, no page is loaded and no retry listener is set, so the
                // message stays until the activity is created again.
                findViewById<TextView>(R.id.noInternet).visibility = View.VISIBLE
                findViewById<WebView>(R.id.webView).visibility = View.GONE
            }
        } catch (e: NullPointerException) {
            Toast.makeText(this, "unable to remove action bar", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // The activity stays open with whatever views were set up before the exception.
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }
}
