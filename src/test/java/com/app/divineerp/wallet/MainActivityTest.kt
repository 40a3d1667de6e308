/*
 * Robolectric tests that launch MainActivity from the app's launch intent and check how it starts
 * when online, when offline and when its theme has no action bar. One test drives the WebView's
 * chrome and view clients directly to check progress, navigation, scale logging and error
 * recovery. Any connectivity or theme change must be set on the shadows before launch(), because
 * setup() runs the activity's start-up path straight away.
 */
package com.app.divineerp.wallet

import android.content.ComponentName
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so each test works on a fully
     * started activity.
     */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private val MainActivity.webView get() = findViewById<WebView>(R.id.webView)!!
    private val MainActivity.noInternet get() = findViewById<TextView>(R.id.noInternet)!!
    /**
     * This is null when the activity never asked the WebView to load a page.
     */
    private val MainActivity.loaded get() = shadowOf(webView).lastLoadedUrl

    @Test
    fun startOnline() {
        val activity = launch()
        val webView = activity.webView
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(View.GONE, activity.noInternet.visibility)
        assertFalse(webView.isVerticalScrollBarEnabled || webView.isHorizontalScrollBarEnabled)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertEquals("https://app.example/", activity.loaded)
    }

    @Test
    fun startOffline() {
        // With no active network, the connectivity check made during setup sees the device as
        // offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = launch()
        assertEquals("No Internet", activity.noInternet.text)
        assertEquals(View.VISIBLE, activity.noInternet.visibility)
        assertEquals(View.GONE, activity.webView.visibility)
        assertNull(activity.loaded)
    }

    @Test
    fun pageEvents() {
        val activity = launch()
        val webView = activity.webView
        val bar = activity.findViewById<ProgressBar>(R.id.progressBar)
        val chrome = shadowOf(webView).webChromeClient
        // Progress 100 hides the bar, and a later value of 40 must show it again with progress 40.
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
        chrome.onProgressChanged(webView, 40)
        assertEquals(40, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)

        val client = shadowOf(webView).webViewClient
        // Returning true means the activity handles the URL itself, and the assertion below checks
        // that it loads it in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.example/pay"))
        assertEquals("https://app.example/pay", activity.loaded)
        // A tel: URL is handed on as an intent whose data is the same URI.
        client.shouldOverrideUrlLoading(webView, "tel:1")
        assertEquals("tel:1", shadowOf(activity).nextStartedActivity.dataString)

        client.onScaleChanged(webView, 1f, 2f)
        assertEquals("onScaleChanged: oldscale1.0 newScale2.0", ShadowLog.getLogsForTag("appLog").last().msg)

        // A load error switches to the no-internet view, and clicking that view brings the WebView
        // back.
        client.onReceivedError(webView, -2, "offline", "https://app.example/pay")
        assertEquals(View.VISIBLE, activity.noInternet.visibility)
        assertEquals(View.GONE, webView.visibility)
        activity.noInternet.performClick()
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun startWithoutActionBar() {
        val info = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        // With a NoActionBar theme, hiding the action bar fails, so the activity shows a toast and
        // loads nothing.
        info.theme = android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar
        shadowOf(app.packageManager).addOrUpdateActivity(info)
        val activity = launch()
        assertEquals("unable to remove action bar", ShadowToast.getTextOfLatestToast())
        assertNull(activity.loaded)
    }
}
