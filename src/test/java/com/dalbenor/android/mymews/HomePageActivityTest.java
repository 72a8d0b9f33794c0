/*
 * Opens HomePageActivity on a link passed in the "LINK" extra and checks its WebView. JavaScript
 * is off for a link on hankyung.com and on for another link. The page loads behind a spinner
 * dialog that closes when loading finishes, links stay inside the view, and the back key walks the
 * WebView history before it finishes the activity.
 */
package com.dalbenor.android.mymews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    /**
     * Runs the full create, start and resume cycle with an intent carrying the link, as a caller
     * starting the activity would.
     */
    private static HomePageActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("LINK", link);
        return Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
    }

    /**
     * Sends a whole press, down then up, so the activity sees the back key whether it reacts on
     * the press or on the release.
     */
    private static void back(HomePageActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void javaScriptIsOffOnlyForLinksOnAdDomains() {
        assertFalse(open("https://www.hankyung.com/article/1").mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(open("https://news.example.com/a/1").mWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void loadsTheLinkWithASpinnerAndGoesBackThroughTheHistory() {
        HomePageActivity activity = open("https://news.example.com/a/1");
        WebView web = activity.mWebView;
        assertEquals("https://news.example.com/a/1", shadowOf(web).getLastLoadedUrl());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow WebView loads nothing and calls no client callbacks, so the test calls
        // onPageFinished itself, and that call must dismiss the spinner.
        client.onPageFinished(web, "https://news.example.com/a/1");
        assertFalse(spinner.isShowing());
        // false means the WebView keeps the navigation itself instead of handing it to another
        // app.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://news.example.com/a/2"));

        // With two entries the first back press can go back inside the WebView and pops one entry.
        // After that, one entry is left, canGoBack is false, and the second press finishes the
        // activity.
        shadowOf(web).pushEntryToHistory("https://news.example.com/a/1");
        shadowOf(web).pushEntryToHistory("https://news.example.com/a/2");
        back(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
