/*
 * Drives MainActivity end to end against a local NewsSearchServer, started for each test on a free
 * port and handed to the app through the "naver.api" system property. The static helpers start the
 * activity, wait until its ViewPager gets an adapter, turn to a page and fetch that page's
 * ListView, keyword label and rows; ShowNews reuses them. The tests cover one page per keyword,
 * empty pages on service failure, page tracking, the point spent per opened article, the
 * interstitial top-up, keyword editing, sharing and ad loading. Points persist in the "myNews"
 * preferences, read back by pref().
 */
package com.dalbenor.android.mymews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import newsapi.NewsSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new server for each test, so every test sees the same articles and no server state carries
     * over.
     */
    private NewsSearchServer server;

    @Before
    public void startService() throws IOException {
        // Port 0 lets the system pick a free port, so runs never clash over a fixed one; baseUrl
        // reports the port that was taken.
        server = new NewsSearchServer(Paths.get("src/test/resources/articles.txt"), 0);
        // The app takes its service base address from this property, so it must be set before any
        // activity starts for requests to reach the local server.
        System.setProperty("naver.api", server.baseUrl());
    }

    @After
    public void stopService() {
        server.stop();
        // Cleared so that a value from one test, including the broken addresses set in the failure
        // test, does not leak into the next.
        System.clearProperty("naver.api");
    }

    /** Launches MainActivity as the launcher does and waits until its pager is built. */
    static ActivityController<MainActivity> start() {
        // setup runs the whole launch cycle, but the pages are loaded in the background, so the
        // pager may still lack an adapter when it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // null as the old adapter means waiting for any adapter at all.
        awaitPages(controller.get(), null);
        return controller;
    }

    /** Waits until the pager holds an adapter other than the one given. */
    static void awaitPages(MainActivity main, PagerAdapter old) {
        ViewPager pager = pager(main);
        // Up to 1000 rounds of 10 ms, about ten seconds, before giving up. Each round sleeps so
        // the background load can progress, then runs the main looper so the work it posted takes
        // effect.
        for (int i = 0; i < 1000 && pager.getAdapter() == old; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed and letting
                // the loop spin on.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if time ran out with the adapter unchanged.
        assertNotSame(old, pager.getAdapter());
        // One more idle lets the new adapter's pages lay out before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    /** The list of the page that the pager shows after turning to it. */
    static ListView list(MainActivity main, int page) {
        ViewPager pager = pager(main);
        // Without smooth scrolling the switch is immediate, and idling then lets the pager create
        // and lay out the views for that page and its neighbours.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager holds several page views as children whose order need not match page order, so
        // the right one is found by the page number its adapter holds.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_news);
            if (((MainActivity.IconicAdapter) list.getAdapter()).mPage == page) {
                return list;
            }
        }
        // Reached when the page is not among the children, for example a number past the last
        // page.
        throw new AssertionError("page " + page + " is not shown");
    }

    static String keyword(ListView list) {
        // The keyword label sits in the same page layout as the list, so it is found through the
        // list's parent.
        return ((TextView) ((View) list.getParent()).findViewById(R.id.lab_keyword)).getText().toString();
    }

    /** A row as the page's adapter draws it. */
    static View row(ListView list, int position) {
        // Asking the adapter directly gives a fresh view for any position, even one off screen;
        // tests use it to read text and colour.
        return list.getAdapter().getView(position, null, list);
    }

    /** A row as the page's list shows it, to be tapped. */
    static View shown(ListView list, int position) {
        // Idling first lets a pending redraw, such as one after a data change, reach the list's
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row: position 3 with first visible 1 is
        // child 2, and a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static SharedPreferences pref() {
        // Same file name and mode as EditKeyActivityTest uses, so points and keywords the app
        // writes are visible here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myNews", 0);
    }

    @Test
    public void loadsAPageForEachKeyword() {
        MainActivity main = start().get();
        assertFalse(main.myProgressDialog.isShowing());
        // Nine pages, one per keyword slot, even though only the first two slots have default
        // keywords.
        assertEquals(9, pager(main).getAdapter().getCount());
        ListView news = list(main, 0);
        assertEquals("뉴스속보", keyword(news));
        View first = row(news, 0);
        assertEquals("속보 큰 뉴스속보", text(first, R.id.ListTitle).getText().toString());
        // Unread titles are drawn in this blue; the tap test shows an opened row turning grey.
        assertEquals(0xFF0000CC, text(first, R.id.ListTitle).getCurrentTextColor());
        assertEquals("2026-12-15 09:30:00 ", text(first, R.id.ListDate).getText().toString());
        assertEquals("뉴스속보 요약 본문", text(first, R.id.ListDesc).getText().toString());
        // The newer item on an ad domain is dropped.
        assertEquals("어제 뉴스속보", text(row(news, 1), R.id.ListTitle).getText().toString());
        // A page has rows beyond its articles, and they are drawn with an empty title.
        assertEquals("", text(row(news, 2), R.id.ListTitle).getText().toString());
        assertEquals("대설 기상특보", text(row(list(main, 1), 0), R.id.ListDesc).getText().toString());
        ListView empty = list(main, 2);
        // The third slot has no default keyword, so its label is empty and its rows are blank.
        assertEquals("", keyword(empty));
        assertEquals("", text(row(empty, 0), R.id.ListTitle).getText().toString());
    }

    @Test
    public void pagesAreBuiltEmptyWhenTheServiceFailsOrCannotBeReached() throws IOException {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Two failures: a base path under which the server has no handler, which it answers with
        // 404, and a port with no server at all.
        for (String base : new String[] {server.baseUrl() + "/missing", "http://127.0.0.1:" + closedPort}) {
            System.setProperty("naver.api", base);
            MainActivity main = start().get();
            assertFalse(main.myProgressDialog.isShowing());
            assertEquals(9, pager(main).getAdapter().getCount());
            // Either failure still gives nine pages of blank rows, and the dialog is closed rather
            // than left spinning.
            assertEquals("", text(row(list(main, 0), 0), R.id.ListTitle).getText().toString());
        }
    }

    @Test
    public void swipingSetsTheCurrentPage() {
        MainActivity main = start().get();
        // The change must reach curPage even though the switch is made in code rather than by a
        // swipe.
        pager(main).setCurrentItem(4);
        assertEquals(4, main.curPage);
    }

    @Test
    public void tappingARowSpendsAPointMarksItReadAndOpensItsLink() {
        MainActivity main = start().get();
        ListView news = list(main, 0);
        // Taps go to the row the list actually shows, since that view is the one wired into the
        // list.
        text(shown(news, 0), R.id.ListTitle).performClick();
        // A single opened article leaves 9, so the app starts from ten points when none are saved
        // and spends one per article.
        assertEquals(9, pref().getInt("curpoint", -1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news.example.com/a1", opened.getStringExtra("LINK"));
        // Reading the rows again from the adapter shows the opened article greyed while the next
        // one stays blue.
        assertEquals(0xFF999999, text(row(news, 0), R.id.ListTitle).getCurrentTextColor());
        assertEquals(0xFF0000CC, text(row(news, 1), R.id.ListTitle).getCurrentTextColor());

        text(shown(news, 1), R.id.ListDesc).performClick();
        assertEquals("https://news.example.com/a3", shadowOf(main).getNextStartedActivity().getStringExtra("LINK"));
        // A blank row has no article: its tap costs nothing and opens nothing.
        text(shown(news, 2), R.id.ListTitle).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Two opened articles leave 8 of the starting ten.
        assertEquals(8, pref().getInt("curpoint", -1));
    }

    @Test
    public void resumingWithNoPointsLeftShowsTheInterstitialAndAddsTen() {
        // Starting with one point means a single opened article leaves none.
        pref().edit().putInt("curpoint", 1).commit();
        ActivityController<MainActivity> controller = start();
        text(shown(list(controller.get(), 0), 0), R.id.ListTitle).performClick();
        assertEquals(0, pref().getInt("curpoint", -1));
        // The check runs on resume: with zero points the interstitial is shown, the ad stub
        // reports it closed at once, and ten points are added.
        controller.pause().resume();
        assertEquals(10, pref().getInt("curpoint", -1));
    }

    @Test
    public void savedKeywordsReloadThePagesAndCancelDoesNot() {
        MainActivity main = start().get();
        main.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult finds the request code by matching this same intent, so edit.intent has to
        // be passed back as it is.
        assertEquals(5, edit.requestCode);
        assertEquals(EditKeyActivity.class.getName(), edit.intent.getComponent().getClassName());

        PagerAdapter before = pager(main).getAdapter();
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        // A cancel keeps the same adapter, so no reload happened.
        assertSame(before, pager(main).getAdapter());

        // Moved off the first page so that the later tap proves the reload returned to it.
        pager(main).setCurrentItem(1);
        // The editor built here saves to the same preferences the main activity reads when the
        // result arrives.
        EditKeyActivity keys = Robolectric.buildActivity(EditKeyActivity.class, edit.intent).setup().get();
        keys.edit_1.setText("기상특보");
        keys.edit_2.setText("뉴스속보");
        keys.findViewById(R.id.btn_reg).performClick();
        // The editor's own result code and data are handed back, as the system would deliver them
        // when it finishes.
        shadowOf(main).receiveResult(edit.intent, shadowOf(keys).getResultCode(), shadowOf(keys).getResultIntent());
        // Waits for an adapter other than the earlier one, so the reload has to happen.
        awaitPages(main, before);
        ListView weather = list(main, 0);
        // The swapped keywords put the weather keyword on the first page.
        assertEquals("기상특보", keyword(weather));
        // The reloaded pager shows the first page: its row is the one opened.
        text(shown(weather, 0), R.id.ListTitle).performClick();
        assertEquals("https://weather.example.com/w1", shadowOf(main).getNextStartedActivity().getStringExtra("LINK"));
    }

    @Test
    public void shareOffersTheStoreLinkAsPlainText() {
        MainActivity main = start().get();
        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("추천어플 : myNews", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalbenor.android.mymews",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adsAreInitialisedLoadedAndLoadedAgainOnceClosed() {
        MainActivity main = start().get();
        // The stub MobileAds calls its listener at once, so this log line is written during start.
        assertTrue(ShadowLog.getLogsForTag("myNews").stream()
                .anyMatch(log -> log.msg.equals("ADMOB InitializationComplete")));
        // The field is private, so it is read by reflection.
        InterstitialAd interstitial = ReflectionHelpers.getField(main, "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
        // The stub closes the ad as soon as it is shown, so being loaded again afterwards means
        // the close handler requested a new ad.
        interstitial.show();
        assertTrue(interstitial.isLoaded());
        // Called directly with any unit id; the stub records the id and its loaded flag, which
        // reflection reads back.
        RewardedAd rewarded = main.createAndLoadRewardedAd("rewarded-unit");
        assertEquals("rewarded-unit", ReflectionHelpers.getField(rewarded, "adUnitId"));
        assertTrue(ReflectionHelpers.<Boolean>getField(rewarded, "loaded"));
    }
}
