package com.renteren.aliyastatusvideoapp;

import com.renteren.aliyastatusvideoapp.Other.Main;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import feed.FeedServer;

/**
 * As a rule, starts the feed stand-in on a free port around each test and points Other.Main at it;
 * runs the main looper while the app waits on the feed.
 */
public class FeedHelper extends ExternalResource {

    public FeedServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port; the data path is relative, so tests must run
        // from the project root.
        server = new FeedServer(0, Paths.get("stubs", "feed"));
        pointAt(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void pointAt(String url) {
        // These urls are static and outlive a test, so each test points them at its own server
        // again.
        Main.Passurl = url + "/feed/Video/videolist";
        Main.Passurl1 = url + "/feed/Video/bycatid";
        Main.VIDEO_PATH = url + "/upload/";
    }

    /** Volley answers on other threads and delivers on the main looper, so idle it until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds; the short sleep gives Volley's threads time between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
