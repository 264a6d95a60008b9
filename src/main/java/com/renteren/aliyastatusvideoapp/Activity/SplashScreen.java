package com.renteren.aliyastatusvideoapp.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renteren.aliyastatusvideoapp.MainActivity;
import com.renteren.aliyastatusvideoapp.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Checks runtime permissions on each resume and only moves on to MainActivity, the home list, once
 * they are all held.
 */
public class SplashScreen extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private int delayed = 2 * 1000;
    private Handler handler;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    String[] permissions = new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onResume() {
        super.onResume();
        // Before API 23 permissions are granted at install time, so the splash moves on without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // This runs in onResume, so returning from the permission dialog checks again and can
            // call openNext a second time; openNext then replaces the open it posted before.
            if (!EasyPermissions.hasPermissions(SplashScreen.this, permissions)) {
                EasyPermissions.requestPermissions(SplashScreen.this, "Please allow towing service app to use device storage", 12, permissions);

            } else {
                openNext();
            }
        } else {
            openNext();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay permission request is handled here, and its result is only logged.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.canDrawOverlays(this)) {
                    Log.e("Not","-->Granted");
                } else {
                    Log.e("Yes","-->Granted");
                }
            }

        }
    }
    private void openNext(){
        // handler is created in onCreate, which always runs before onResume, so it is set here.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Opens MainActivity after the 2-second delay and finishes the splash so Back
                // does not return to it.
                Intent next=new Intent(SplashScreen.this,MainActivity.class);
                startActivity(next);
                finish();
            }
        },delayed);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        handler=new Handler();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This also runs when only some were granted; the home list opens only once all are held.
        if (EasyPermissions.hasPermissions(SplashScreen.this, permissions)) {
            openNext();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denying any permission closes the app instead of continuing without it.
        finish();
    }
}
