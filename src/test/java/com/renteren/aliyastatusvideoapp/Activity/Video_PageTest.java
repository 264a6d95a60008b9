/*
 * Robolectric tests for the video page, run against the local FeedServer that the FeedHelper rule
 * starts for each test. openVideo builds the page from the same extras the home list sends and
 * waits until the related list reaches the adapter. The helpers then read the player, a related
 * row, the DownloadManager's latest entry, the polling timer thread and the download-complete
 * receiver. Tests cover playback and title, the related list, the download-then-share flow of the
 * share buttons, progress polling and its end, the store-link share and closing. Any exception
 * thrown on an app thread during a test is collected and fails that test in the after step.
 */
package com.renteren.aliyastatusvideoapp.Activity;

import static com.renteren.aliyastatusvideoapp.FeedHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renteren.aliyastatusvideoapp.FeedHelper;
import com.renteren.aliyastatusvideoapp.Other.Main;
import com.renteren.aliyastatusvideoapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Video_PageTest {

    @Rule
    public final FeedHelper feed = new FeedHelper();

    /** What the app's own threads throw; on a device each of these ends the app. */
    final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so the after step can put back whichever handler was installed before the test.
     */
    Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void catchCrashes() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An uncaught exception on a background thread such as the download timer does not fail a
        // JUnit test by itself; recording it here lets restoreHandler fail the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // Runs after the handler is restored, so a failure here does not leave this test's handler
        // in place for later tests; the list's text becomes the failure message.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** Opens the page as a tap on the home list's "City Lights" row does, and waits for the related list. */
    static Video_Page openVideo() throws InterruptedException {
        Intent intent = new Intent().putExtra("videourl", "city_lights.mp4").putExtra("videotitle", "City Lights");
        Video_Page page = Robolectric.buildActivity(Video_Page.class, intent).setup().get();
        // Volley answers off the main thread, so waitFor keeps idling the main looper until the
        // related-list response has been delivered and the adapter set.
        waitFor(() -> page.rv.getAdapter() != null);
        // A final idle runs whatever the delivery posted to the main looper after the adapter was
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static VideoView player(Video_Page page) {
        // Child 0 of the player view is expected to be the VideoView that receives the url, so the
        // tests read its uri and playing state there.
        return (VideoView) page.videoplayer.getChildAt(0);
    }

    static View relatedRow(Video_Page page, int position) {
        // Throws a NullPointerException when the row at position has no laid-out view holder.
        return page.rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The download the page last enqueued: its id, url and title. */
    static String[] lastDownload(Video_Page page) {
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every download; the loop keeps overwriting last, so it ends
        // holding the cursor's final row, or null when nothing was enqueued.
        Cursor cursor = dm.query(new DownloadManager.Query());
        String[] last = null;
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            // Index 0 is the id as text, 1 the remote uri and 2 the local destination uri; tests
            // check the file name at the end of index 2 and pass index 0 to completeDownload.
            last = new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))),
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)),
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))};
        }
        return last;
    }

    /** Clicks the button and returns the one timer thread that it starts to poll the download. */
    static Thread clickAndGetTimer(View button) {
        // Threads alive before the click; the new timer is the one with the Timer- prefix that
        // java.util.Timer gives its threads and that was not in this set.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        button.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                return thread;
            }
        }
        throw new AssertionError("no timer started");
    }

    static boolean hasDownloadReceiver() {
        // True while a receiver for download-complete broadcasts is still registered with the
        // application; tests expect it gone once the awaited downloads finish.
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    static void completeDownload(Video_Page page, String id) {
        // Sends the broadcast DownloadManager sends on completion, with the id from lastDownload,
        // then idles the looper so the page's receiver runs before the caller asserts.
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(id)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheVideoOfTheExtrasAndShowsItsTitle() throws Exception {
        Video_Page page = openVideo();

        // FeedHelper.pointAt sets VIDEO_PATH to the local server's upload path, so the played uri
        // is that prefix plus the videourl extra.
        assertEquals(Main.VIDEO_PATH + "city_lights.mp4", shadowOf(player(page)).getVideoURIString());
        assertTrue(player(page).isPlaying());
        assertEquals("City Lights", page.tv_title.getText().toString());
    }

    @Test
    public void relatedListShowsTheCategoryAndATapPlaysThatRow() throws Exception {
        Video_Page page = openVideo();

        assertEquals(8, page.rv.getAdapter().getItemCount());
        assertEquals(View.GONE, page.pd.getVisibility());
        assertEquals("Rainy Day Mood", ((TextView) relatedRow(page, 1).findViewById(R.id.tvtitle)).getText().toString());
        // Tapping row 1 switches the player to that row's video, and the download button then
        // fetches that selection; the saved name is the title without spaces, so Rainy Day Mood
        // becomes RainyDayMood.mp4.
        relatedRow(page, 1).findViewById(R.id.ll_layout).performClick();
        assertEquals(Main.VIDEO_PATH + "rainy_day_mood.mp4", shadowOf(player(page)).getVideoURIString());

        page.download.performClick();
        String[] download = lastDownload(page);
        assertEquals(Main.VIDEO_PATH + "rainy_day_mood.mp4", download[1]);
        assertTrue(download[2].endsWith("/RainyDayMood.mp4"));
    }

    @Test
    public void shareButtonsDownloadTheSelectionThenShareItToTheirApp() throws Exception {
        // Button i pairs with packages[i], the app its share must target; each pass opens a fresh
        // page so nothing carries over between buttons.
        int[] buttons = {R.id.whatsapp12, R.id.instagram12, R.id.facebook12};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < buttons.length; i++) {
            Video_Page page = openVideo();
            page.findViewById(buttons[i]).performClick();

            String[] download = lastDownload(page);
            assertEquals(Main.VIDEO_PATH + "city_lights.mp4", download[1]);
            assertTrue(download[2].endsWith("/Download/CityLights.mp4"));
            // Until the download completes, a dialog stays up and no share has been started.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(page).getNextStartedActivity());

            // Completing the download closes the dialog and starts a chooser wrapping an
            // ACTION_SEND limited to that button's package and streaming the local file copy.
            completeDownload(page, download[0]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Intent chooser = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("file", stream.getScheme());
            assertTrue(stream.getPath().endsWith("/Download/CityLights.mp4"));
        }
    }

    @Test
    public void twoSharesOnOnePageEachShareTheirOwnDownloadOnce() throws Exception {
        Video_Page page = openVideo();
        page.whatsapp.performClick();
        String first = lastDownload(page)[0];
        // The selection changes to row 1 while the first download is still pending, so the second
        // share must use the new video.
        relatedRow(page, 1).findViewById(R.id.ll_layout).performClick();
        page.instagram.performClick();
        String second = lastDownload(page)[0];

        // Each completion shares only its own download, with the package and file fixed when its
        // button was tapped; the null checks show no extra share is started.
        completeDownload(page, first);
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/CityLights.mp4"));
        assertNull(shadowOf(page).getNextStartedActivity());

        completeDownload(page, second);
        share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/RainyDayMood.mp4"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // Both awaited downloads are done, so the page is expected to have unregistered its
        // receiver.
        assertFalse(hasDownloadReceiver());
    }

    @Test
    public void downloadButtonDownloadsWithoutSharing() throws Exception {
        Video_Page page = openVideo();
        Thread timer = clickAndGetTimer(page.download);

        String[] download = lastDownload(page);
        assertTrue(download[2].endsWith("/CityLights.mp4"));
        // The size is not known yet.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The timer thread writes the message, so waitFor retries until it matches; the two spaces
        // before the bracket are part of the expected text.
        waitFor(() -> "Downloading  (0%)".equals(shadowOf(dialog).getMessage().toString()));

        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is marked successful first, as DownloadManager would report it by the time
        // the broadcast arrives.
        shadowOf(shadowOf(dm).getRequest(Long.parseLong(download[0]))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        completeDownload(page, download[0]);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // The timer is expected to stop itself once the download is done; join waits up to two
        // seconds for that.
        timer.join(2000);
        assertFalse(timer.isAlive());
        assertFalse(hasDownloadReceiver());
    }

    @Test
    public void removedDownloadStopsItsProgress() throws Exception {
        Video_Page page = openVideo();
        Thread timer = clickAndGetTimer(page.download);

        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // With the download removed the timer has nothing left to poll and is expected to end
        // rather than keep running.
        dm.remove(Long.parseLong(lastDownload(page)[0]));
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void shareIconSendsTheStoreLink() throws Exception {
        Video_Page page = openVideo();
        page.iv_share.performClick();

        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the store listing address for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.renteren.aliyastatusvideoapp"));
    }

    @Test
    public void backIconAndBackKeyReleaseThePlayerAndClose() throws Exception {
        Video_Page page = openVideo();
        // Back is expected to stop the playing video before the page finishes.
        page.iv_back.performClick();
        assertFalse(player(page).isPlaying());
        assertTrue(page.isFinishing());

        // A fresh page is opened so the back key is tested on a player that is playing again.
        Video_Page other = openVideo();
        assertTrue(player(other).isPlaying());
        other.onBackPressed();
        assertFalse(player(other).isPlaying());
        assertTrue(other.isFinishing());
    }
}
