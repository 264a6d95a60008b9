/*
 * Drives the app end to end under Robolectric against a feed server whose address comes from the
 * feed.url system property, printing what it reaches instead of asserting. It starts the splash,
 * answers its permission request with every permission granted, and lets the two-second delay run.
 * It then follows each started activity by building it from its intent until a screen starts
 * nothing. Finally it waits for that screen's list to load and prints each row's title.
 */
package com.renteren.aliyastatusvideoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renteren.aliyastatusvideoapp.Activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app with Robolectric as its host: mvn test -Dtest=AppStart -Dfeed.url=http://127.0.0.1:PORT
 * (the feed stand-in's address). Not a test: surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // pointAt rewrites the app's feed and upload addresses, so it must run before any activity
        // is built.
        FeedHelper.pointAt(System.getProperty("feed.url"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        // The user taps Allow on the permission request.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One GRANTED entry per requested permission keeps the results the same length and order
        // as the request.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs the splash's two-second delay so that it starts its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity current = splash;
        for (Intent next; (next = shadowOf(current).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as the permission request, are skipped, and the
            // loop keeps draining the same activity's queue.
            if (next.getComponent() == null) {
                continue;
            }
            System.out.println("Opened " + next.getComponent().getShortClassName());
            // Each started screen is built with its own intent and becomes current, so the loop
            // stops at the first screen that starts nothing.
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }

        RecyclerView rv = current.findViewById(R.id.rv);
        FeedHelper.waitFor(() -> rv.getAdapter() != null);
        RecyclerView.Adapter adapter = rv.getAdapter();
        System.out.println("Home list:");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound directly instead of read from the layout, so every
            // position is printed, including ones off screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView title = row.itemView.findViewById(R.id.tvtitle);
            // A row without a tvtitle view is taken to be the loading row shown while more pages
            // are fetched.
            System.out.println(title == null ? "  (loading more)" : "  " + title.getText());
        }
    }
}
