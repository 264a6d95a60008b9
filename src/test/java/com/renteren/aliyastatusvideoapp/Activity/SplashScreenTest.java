/*
 * Robolectric tests for the splash screen's permission gate. With the four permissions already
 * granted, the splash is expected to wait two seconds of looper time, then start MainActivity and
 * finish. When the answer to its permission request denies storage, it is expected to finish at
 * once and start nothing, even after the two seconds pass.
 */
package com.renteren.aliyastatusvideoapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.renteren.aliyastatusvideoapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The first test grants all of these up front; the second grants only the first two, the
     * network ones.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void withPermissionsHeldOpensHomeListAfterTwoSecondsAndFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Advancing the main looper's clock two seconds runs the delayed start without a real
        // wait; the null check above shows nothing started before it.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void denyingStorageClosesTheSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The permission request itself appears as a started activity with the request-permissions
        // action, and reading it here removes it from the queue before the final null check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // As on a device: the network permissions are granted with the app, storage is denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        // Results are matched index by index with the requested permissions, taken to be in
        // PERMISSIONS order, so the two storage entries are the denied ones.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertTrue(splash.isFinishing());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null here shows that no delayed start was left pending after the denial.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
