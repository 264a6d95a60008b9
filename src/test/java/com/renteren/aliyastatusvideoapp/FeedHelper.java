package com.renteren.aliyastatusvideoapp;

import com.renteren.aliyastatusvideoapp.Other.Main;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import feed.FeedServer;

/** Points Other.Main at the feed stand-in and runs the main looper while the app waits on it. */
public class FeedHelper {

    public static FeedServer startFeed() throws IOException {
        FeedServer feed = new FeedServer(0, Paths.get("stubs", "feed"));
        pointAt(feed.url());
        return feed;
    }

    public static void pointAt(String url) {
        Main.Passurl = url + "/feed/Video/videolist";
        Main.Passurl1 = url + "/feed/Video/bycatid";
        Main.VIDEO_PATH = url + "/upload/";
    }

    /** Volley answers on other threads and delivers on the main looper, so idle it until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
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
