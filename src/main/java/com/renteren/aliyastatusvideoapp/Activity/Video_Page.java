/*
 * Plays the video named in the intent extras and lists other videos of the same category under it.
 * onCreate reads the relative video URL and title, adds the URL to Main.VIDEO_PATH and starts the
 * player. loadResultView posts cat_id to Main.Passurl1, and the response fills Pglist. updateData
 * then hands the list, the player, the share and download icons, and the current URL and title to
 * a new VideoPageAdapter. downloadvideo saves a URL to the public Downloads folder through
 * DownloadManager. A timer shows progress in a dialog, and a receiver passes the saved file to the
 * share method for the chosen app.
 */
package com.renteren.aliyastatusvideoapp.Activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.renteren.aliyastatusvideoapp.Adaper.VideoPageAdapter;
import com.renteren.aliyastatusvideoapp.Bean.VideoDataBean;
import com.renteren.aliyastatusvideoapp.Other.AppController;
import com.renteren.aliyastatusvideoapp.Other.ConnectionDetector;
import com.renteren.aliyastatusvideoapp.Other.Main;
import com.renteren.aliyastatusvideoapp.R;

import hb.xvideoplayer.MxVideoPlayer;
import hb.xvideoplayer.MxVideoPlayerWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video_Page extends AppCompatActivity {

    ImageView iv_back, iv_share,download,instagram,whatsapp,facebook;
    RecyclerView rv;
    VideoPageAdapter adapter;
    MxVideoPlayerWidget videoplayer;
    List<VideoDataBean> Pglist;
    LinearLayout pd;
    String LastId = "";
    String appPackageName = "";
    TextView tv_title;
    int listsize = 0;
    String svideourl = "";
    String svideotitle = "";
    Context context;
    private int prevLoaded = 0;
    String TAG = "video page";
    ConnectionDetector detector;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    String livepath;
    Long refvideoid;
    String fileName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Pglist = new ArrayList<>();
        detector = new ConnectionDetector(Video_Page.this);

        appPackageName = getPackageName();

        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

        iv_share = findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + appPackageName);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        iv_back.setImageResource(R.drawable.ic_back);
        iv_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // Stops every player before leaving so playback does not continue after the screen
                // is gone; onBackPressed does the same.
                MxVideoPlayer.releaseAllVideos();
                finish();
            }
        });

        videoplayer=findViewById(R.id.video12);
        tv_title=findViewById(R.id.tv_title) ;
        whatsapp=findViewById(R.id.whatsapp12) ;
        instagram=findViewById(R.id.instagram12) ;
        facebook=findViewById(R.id.facebook12) ;
        download=findViewById(R.id.download12) ;
        pd = findViewById(R.id.pd12);
        context=this;

        rv=findViewById(R.id.rv12) ;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Video_Page.this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setNestedScrollingEnabled(false);
        // This only queues the request. updateData reads svideourl and svideotitle when the
        // response arrives, not now, so it sees the values set from the intent below.
        loadResultView();

        Intent in=getIntent();
        if(in != null)
        {
            svideourl = in.getStringExtra("videourl");
            svideotitle = in.getStringExtra("videotitle");
            // The extra holds only the part after the base path; for example, an extra of "a1.mp4"
            // makes the player load Main.VIDEO_PATH followed by "a1.mp4".
            livepath = Main.VIDEO_PATH + svideourl;
            videoplayer.startPlay(livepath, 0, "");
            tv_title.setText(svideotitle);
        }
    }

    private void loadResultView() {
        // Unlike the home list, the request sends no start or limit, so the whole "data" array of
        // the response becomes the list at once.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Main.Passurl1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                pd.setVisibility(View.GONE);

                try {
                    JSONObject jo = new JSONObject(response);

                    // A repeated response replaces the list instead of adding to it, so items are
                    // not shown twice.
                    if (Pglist.size() > 0) {
                        Pglist.clear();
                        prevLoaded = 0;
                    }

                    JSONArray jsonArray = jo.getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each array element is turned back into a JSON string and parsed by Gson,
                        // so VideoDataBean's fields must match the element's keys.
                        Pglist.add(gson.fromJson(jsonArray.get(i).toString(), VideoDataBean.class));
                    }
                    updateData();

                } catch (JSONException e) {
                    // If parsing fails part way, Pglist keeps whatever was added before the
                    // failure and updateData is not called, so no adapter is set for this
                    // response.
                    Log.e(TAG, "Error--" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.setVisibility(View.GONE);
                Log.e(TAG, "Error--" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cat_id", Main.bycatid);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest, Main.Passurl1);
    }

    public void updateData() {
       // A new adapter is built for each response. It gets the player and the four share and
       // download icons, so that rows can act on them.
       adapter = new VideoPageAdapter(Video_Page.this, Pglist,videoplayer,whatsapp,instagram,facebook,download,svideourl,svideotitle);
        rv.setAdapter(adapter);
    }

    void startsharing(String filePath)
    {
        Uri videoUri =Uri.fromFile( new File(filePath) );
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // This one uses a wildcard type, unlike the other share methods, which use a video type.
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // setPackage limits the chooser to that one app. The same pattern, with other package
        // names, is used in the three methods below.
        sharingIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sharingIntent, "Share video"));

    }

    void startsharinghike(String filePath)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(filePath) ) );
        share.setPackage("com.bsb.hike");
        startActivity(Intent.createChooser(share, "Share video"));

    }

    void startsharinginsta(String filePath)
    {
            Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(filePath) ) );
        share.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(share, "Share video"));

    }

    private void startsharingfacebook(String filePath)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(filePath) ) );
        share.setPackage("com.facebook.katana");
        startActivity(Intent.createChooser(share, "Share video"));

    }

    private void downloadvideo(String videourl,String app)
    {
        // This local dialog shares its name with the layout field pd. Within this method and its
        // timer and receiver, pd means the dialog.
        final ProgressDialog pd = new ProgressDialog(Video_Page.this);
        pd.setMessage("Downloading ");
        pd.show();

        Uri uri=Uri.parse(videourl);
        final DownloadManager dm=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request req=new DownloadManager.Request(uri);
        // The file name is the shown title with single spaces removed and ".mp4" added; for
        // example, "Best Status" becomes "BestStatus.mp4". Tabs and other characters are kept as
        // they are.
        fileName = tv_title.getText().toString();

        fileName = fileName.replaceAll(" ","");
        fileName = fileName+".mp4";
        req.setTitle(fileName);
        // Set a description of this download, when viewing in DownloadManager.
        req.setDescription("Some descrition about file");

        // The file goes into the shared public Downloads directory under that name. The receiver
        // below depends on this to find it again.
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The download may run over Wi-Fi or mobile data.
        req.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // refvideoid is a field, so starting another download replaces it; the receiver and timer
        // follow this download's own id and file name.
        refvideoid  = dm.enqueue(req);
        final long downloadid = refvideoid;
        final String downloadfile = fileName;

        // Poll the download progress and show it in the dialog
        final Timer timer = new Timer();
        TimerTask progressTask = new TimerTask() {

            @Override
            public void run() {

                // The query is filtered to this download's id, so the cursor holds at most its one
                // row.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadid);
                final Cursor cursor =dm.query(query);
                // A removed download has no row left, and a finished one is not polled again.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    timer.cancel();
                    return;
                }
                // The byte counts and the status are read in one pass, and the cursor is closed
                // before the dialog is updated.
                final int bytes_downloaded =cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total =cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status =cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();
                // A finished or failed download stops the timer, but this last tick still posts
                // its percentage to the dialog.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    timer.cancel();
                }
                // bytes_total is zero or -1 until the server reports a size; until then 0 is shown.
                final int dl_progress = bytes_total > 0 ? (int) (bytes_downloaded * 100L / bytes_total) : 0;
                // Timer tasks run on the Timer's own thread, so the dialog is only changed through
                // runOnUiThread. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                // 12,000,000 = 25. The 100L keeps that product in long, because an int would
                // overflow past about 21,474,836 bytes.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pd.setMessage("Downloading  (" + dl_progress + "%)");
                    }
                });


            }
        };
        // Polls every 10 ms until the download has succeeded, failed or been removed.
        timer.schedule(progressTask, 0, 10);


        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // ACTION_DOWNLOAD_COMPLETE is sent for every finished download on the device, so
                // only the id this call enqueued is handled.
                long extraDownloadId =intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                if(extraDownloadId ==downloadid){
                    // Unregistering at once means this receiver handles its download a single time
                    // and does not stay registered afterwards.
                    unregisterReceiver(this);
                    StringBuilder sb=new StringBuilder();
                    // The path is rebuilt from the public Downloads directory and this download's
                    // file name, the same place setDestinationInExternalPublicDir wrote to.
                    sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()).append("/").append(downloadfile);
                    String filePath = sb.toString();
                    // The dialog closes before sharing begins, whichever app is chosen.
                    pd.dismiss();

                    // The app key chooses where the file goes: "whatsapp", "insta", "fb" or
                    // "hike". Any other key closes the dialog and shares nothing.
                    if(app.equals("whatsapp")) {
                        startsharing(filePath);
                    }
                    else if (app.equals("insta"))
                    {
                        startsharinginsta(filePath);
                    }
                    else if(app.equals("fb"))
                    {
                        startsharingfacebook(filePath);
                    }
                    else if(app.equals("hike"))
                    {
                        startsharinghike(filePath);
                    }
                }


            }
        };
        // A new receiver is registered for each download and unregisters itself once that download
        // completes.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    @Override
    public void onBackPressed() {
        // This matches the back icon, so both ways of leaving stop playback first.
        MxVideoPlayer.releaseAllVideos();
        finish();
    }

}
