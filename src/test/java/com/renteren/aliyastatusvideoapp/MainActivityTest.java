/*
 * Robolectric tests for the home list, run against the local FeedServer started by the FeedHelper
 * rule. openHome builds MainActivity and waits for the first page to reach the adapter; titles
 * reads the loaded list, where a null entry stands for the loading row. Tests cover the first page
 * and its rows, paging after the five-second delay, failed and malformed pages, a short category,
 * the offline case, opening a row, the share icon and closing. Tests that change Main.bycatid or
 * Main.Passurl rely on the after step and on FeedHelper pointing the addresses back before the
 * next test.
 */
package com.renteren.aliyastatusvideoapp;

import static com.renteren.aliyastatusvideoapp.FeedHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renteren.aliyastatusvideoapp.Activity.Video_Page;
import com.renteren.aliyastatusvideoapp.Bean.VideoDataBean;
import com.renteren.aliyastatusvideoapp.Other.Main;
import com.sun.net.httpserver.HttpServer;

import hb.xvideoplayer.MxVideoPlayerWidget;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final List<String> FIRST_PAGE = Arrays.asList("Morning Sunrise", "Rainy Day Mood", "Best Friends Forever",
            "Happy Birthday Song", "Good Night Wishes", "Love Never Ends");

    @Rule
    public final FeedHelper feed = new FeedHelper();

    @After
    public void restoreCategory() {
        // bycatid is static and outlives a test, so it is set back to 203 after
        // shortListShowsLoadingCompleted or any other test changes it.
        Main.bycatid = "203";
    }

    static MainActivity openHome() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.rv.getAdapter() != null);
        return home;
    }

    static List<String> titles(MainActivity home) {
        List<String> titles = new ArrayList<>();
        for (VideoDataBean video : home.Pglist) {
            // Null entries stay null so the loading row's place shows in the result.
            titles.add(video == null ? null : video.videotitle);
        }
        return titles;
    }

    /** The next page waits 5 s behind a loading row, as the app does once the first page fits the screen. */
    static void runPagingDelay(MainActivity home) {
        // The last entry must be the null placeholder of the loading row; otherwise no next-page
        // request is waiting on the delay.
        assertNull(home.Pglist.get(home.Pglist.size() - 1));
        // Advancing the looper clock five seconds fires the delayed next-page request without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void firstPageShowsSixVideosOfTheCategoryAsRows() throws Exception {
        MainActivity home = openHome();

        // Only the first six are compared, since a loading row may follow them.
        assertEquals(FIRST_PAGE, titles(home).subList(0, 6));
        assertEquals(View.GONE, home.pd.getVisibility());
        View row = home.rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Rainy Day Mood", ((TextView) row.findViewById(R.id.tvtitle)).getText().toString());
        // The row's player widget is expected to hold a VideoView as child 0, set to the row's
        // full video url.
        VideoView player = (VideoView) ((MxVideoPlayerWidget) row.findViewById(R.id.video)).getChildAt(0);
        assertEquals(Main.VIDEO_PATH + "rainy_day_mood.mp4", shadowOf(player).getVideoURIString());
        assertNotNull(((ImageView) row.findViewById(R.id.videoimg)).getDrawable());
    }

    @Test
    public void nextPageStartsAtTheListSizeAfterFiveSecondsAndIsAppended() throws Exception {
        MainActivity home = openHome();
        runPagingDelay(home);

        // The next request is expected to start at offset 6, the list size, and the server returns
        // the category's two remaining videos, making eight in all.
        waitFor(() -> titles(home).contains("Ocean Waves"));
        List<String> expected = new ArrayList<>(FIRST_PAGE);
        expected.addAll(Arrays.asList("City Lights", "Ocean Waves"));
        assertEquals(expected, titles(home).subList(0, 8));

        // That page was short, so scrolling to the end asks for no more.
        home.rv.scrollToPosition(7);
        // Idling runs any scroll callback; the equality below also shows the loading row was
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, titles(home));
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFirstPageHidesTheProgressView() throws Exception {
        // The local server has no context for this path, so the first request fails.
        Main.Passurl = feed.server.url() + "/feed/none";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> home.pd.getVisibility() == View.GONE);
        // With no data the adapter is never set, yet the progress view must still hide.
        assertNull(home.rv.getAdapter());
    }

    @Test
    public void shortListShowsLoadingCompleted() throws Exception {
        // Category 204 has just two videos in the data, so the first page comes back short and
        // ends the list at once.
        Main.bycatid = "204";
        MainActivity home = openHome();

        assertEquals(Arrays.asList("Festival Dance", "Victory Cheer"), titles(home));
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoConnectionNoNextPageIsAsked() throws Exception {
        MainActivity home = openHome();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector.isConnectingToInternet returns false, so the
        // delayed page fetch is expected to be skipped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runPagingDelay(home);

        // The real sleep gives any request that went out anyway time to answer before the list is
        // compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FIRST_PAGE, titles(home));
    }

    @Test
    public void failedOrMalformedPageLeavesTheListAsItWas() throws Exception {
        // A 200 with a non-JSON body tests a malformed answer and a 500 a failed one; both must
        // leave the list unchanged and let a later scroll retry.
        for (int status : new int[]{200, 500}) {
            HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            bad.createContext("/", exchange -> {
                byte[] body = "<html>not json</html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            bad.start();
            // Clears earlier logs so the wait below matches only this round's error.
            ShadowLog.clear();
            MainActivity home = openHome();
            // Set after openHome, so the first page loads normally and only the next page goes to
            // the failing server.
            Main.Passurl = "http://127.0.0.1:" + bad.getAddress().getPort() + "/feed/Video/videolist";
            runPagingDelay(home);

            // The page is expected to log a message starting with Error-- under the MainActivity
            // tag when the response fails or cannot be parsed.
            waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith("Error--")));
            assertEquals(FIRST_PAGE, titles(home));
            bad.stop(0);
            // Points the app back at the working feed for the retry.
            FeedHelper.pointAt(feed.server.url());

            // The next scroll asks again.
            home.rv.scrollBy(0, 50);
            runPagingDelay(home);
            waitFor(() -> titles(home).contains("Ocean Waves"));
        }
    }

    @Test
    public void tappingARowOpensItsVideo() throws Exception {
        MainActivity home = openHome();
        home.rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Video_Page.class.getName(), next.getComponent().getClassName());
        // The extra carries the bare file name; the video page puts VIDEO_PATH in front of it.
        assertEquals("rainy_day_mood.mp4", next.getStringExtra("videourl"));
        assertEquals("Rainy Day Mood", next.getStringExtra("videotitle"));
    }

    @Test
    public void shareIconSendsTheStoreLink() throws Exception {
        MainActivity home = openHome();
        home.iv_share.performClick();

        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A plain-text send, so any app that takes text can receive the store address.
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.renteren.aliyastatusvideoapp"));
    }

    @Test
    public void backIconAndBackKeyClose() throws Exception {
        MainActivity home = openHome();
        // The back icon and the system back key are each expected to finish the activity.
        home.iv_back.performClick();
        assertTrue(home.isFinishing());

        MainActivity other = openHome();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
