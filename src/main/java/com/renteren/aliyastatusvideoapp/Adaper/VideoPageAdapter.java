package com.renteren.aliyastatusvideoapp.Adaper;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renteren.aliyastatusvideoapp.Bean.VideoDataBean;
import com.renteren.aliyastatusvideoapp.Other.Main;
import com.renteren.aliyastatusvideoapp.R;

import hb.xvideoplayer.MxVideoPlayerWidget;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists videos in a RecyclerView and runs the share and download buttons owned by the hosting
 * screen. The constructor's url and title are the initial selection, and they are replaced when a
 * row is tapped.
 */
public class VideoPageAdapter extends RecyclerView.Adapter<VideoPageAdapter.MyViewHolder> {
    Context mcontext;
    List<VideoDataBean> PGList;
    private Activity activity;
    String svideourl = "", svideotitle = "";
    String livepath;
    MxVideoPlayerWidget videoplayer;

    ImageView whatsapp, instagram, facebook, download;

    public VideoPageAdapter(Context mcontext, List<VideoDataBean> PGList, MxVideoPlayerWidget videoplayer,
                            ImageView whatsapp, ImageView instagram, ImageView facebook, ImageView download
            , String svideourl, String svideotitle) {
        this.mcontext = mcontext;
        // The context must be an Activity. It is cast here, and the activity runs the progress
        // updates and registers the receiver.
        activity = (Activity) mcontext;
        this.PGList = PGList;
        this.videoplayer = videoplayer;
        this.whatsapp = whatsapp;
        this.instagram = instagram;
        this.facebook = facebook;
        this.download = download;
        this.svideourl = svideourl;
        this.svideotitle = svideotitle;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videopagelayout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvtitle.setText(PGList.get(position).videotitle);
        String livepath = Main.VIDEO_PATH + PGList.get(position).url;
        Glide.with(mcontext).load(livepath).apply(new RequestOptions().placeholder(R.drawable.dialog_alert).fitCenter())
                .into(holder.videoimg);
    }

    @Override
    public int getItemCount() {
        return PGList.size();
    }

    Long refvideoid;
    String fileName;

    /**
     * Downloads the video to the public Downloads folder and shows progress in a dialog. When this
     * download's completion broadcast arrives, it hands the file to the app named by "app". Any
     * value other than whatsapp, insta, fb or hike only downloads.
     */
    private void downloadvideo(final String videourl, final String app, String videotitle) {
        final ProgressDialog pd = new ProgressDialog(mcontext);
        pd.setMessage("Downloading ");
        pd.show();

        //set the download URL, a url that points to a file on the internet
        //this is the file to be downloaded
        Uri uri = Uri.parse(videourl);

        //create request for android download manager
        DownloadManager dm = (DownloadManager) mcontext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        fileName = videotitle;
        // Spaces are removed and ".mp4" is appended. For example, "My Clip" becomes "MyClip.mp4".
        // This same name is used again to find the file on completion.
        fileName = fileName.replaceAll(" ", "");
        fileName = fileName + ".mp4";
        //set the title of this download, to be displayed in notifications (if enabled)
        request.setTitle(fileName);

        //set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Some descrition about file");

        //set the local destination for the downloaded file to the public Downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        //show the download in the notification bar while downloading and after completion
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The download may use either Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);


        //Enqueue a new download and save the referenceId
        refvideoid = dm.enqueue(request);
        // This download's own id and file name; a later download replaces the fields, not these.
        final long downloadid = refvideoid;
        final String downloadfile = fileName;

        //poll the download progress and show it in the dialog
        final Timer timer = new Timer();
        TimerTask progressTask = new TimerTask() {
            @Override
            public void run() {

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadid);

                // This query runs every 10 ms on the Timer's background thread, until the download
                // has succeeded, failed or been removed.
                Cursor cursor = dm.query(query);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    timer.cancel();
                    return;
                }
                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                cursor.close();
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    timer.cancel();
                }

                // Percent is computed in long maths. For example, 2,500,000 of 10,000,000 bytes
                // gives 25. The total is not known until the server reports a size, and until then
                // 0 is shown.
                final int dl_progress = bytes_total > 0 ? (int) (bytes_downloaded * 100L / bytes_total) : 0;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage("Downloading  (" + dl_progress + "%)");
                    }
                });

            }
        };

        timer.schedule(progressTask, 0, 10);

        //when the download completes, hand the file to the chosen app

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {

                //Fetching the download id received with the broadcast
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Every completed download on the device sends this broadcast. Only the one
                // matching this download's id is acted on, and then the receiver is done.
                if (id == downloadid) {
                    activity.unregisterReceiver(this);
                    // This rebuilds the same path passed to setDestinationInExternalPublicDir,
                    // using this download's file name.
                    String file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + downloadfile;
                    pd.dismiss();

                    if (app.equals("whatsapp")) {
                        startsharing(file);
                    } else if (app.equals("insta")) {
                        startsharinginsta(file);
                    } else if (app.equals("fb")) {
                        startsharingfacebook(file);
                    } else if (app.equals("hike")) {
                        startsharinghike(file);
                    }


                }
            }
        };

        //register receiver for when the download is complete

        activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Unlike the other share methods, this one uses the wildcard type.
     */
    public void startsharing(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // setPackage limits the chooser to that one app. If the app is not installed, no target
        // can handle the intent.
        share.setPackage("com.whatsapp");
        mcontext.startActivity(Intent.createChooser(share, "Share video"));
    }

    public void startsharinghike(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        shareIntent.setPackage("com.bsb.hike");
        mcontext.startActivity(Intent.createChooser(shareIntent, "Share video"));
    }

    public void startsharinginsta(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.setPackage("com.instagram.android");
        mcontext.startActivity(Intent.createChooser(share, "Share video"));
    }

    public void startsharingfacebook(String path) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.setPackage("com.facebook.katana");

        mcontext.startActivity(Intent.createChooser(share, "Share video"));
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvtitle;
        ImageView videoimg;
        LinearLayout ll_layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvtitle = itemView.findViewById(R.id.tvtitle);
            videoimg = itemView.findViewById(R.id.videoimg);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row makes it the current selection. The share and download buttons
                    // below act on this selection.
                    svideotitle = PGList.get(getAdapterPosition()).getVideotitle();
                    svideourl = PGList.get(getAdapterPosition()).getUrl();
                    livepath = Main.VIDEO_PATH + svideourl;
                    videoplayer.startPlay(livepath, 0, "");
                }
            });

            // The shared buttons get a new listener in every holder's constructor. The last holder
            // created wins, but every listener only reads the adapter-wide selection, so they all
            // behave the same.
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    livepath = Main.VIDEO_PATH + svideourl;
                    downloadvideo(livepath, "whatsapp", svideotitle);
                    whatsapp.setImageResource(R.drawable.whatsapp);
                }
            });

            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    livepath = Main.VIDEO_PATH + svideourl;
                    downloadvideo(livepath, "insta", svideotitle);
                    instagram.setImageResource(R.drawable.instagram);
                }
            });

            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    livepath = Main.VIDEO_PATH + svideourl;
                    downloadvideo(livepath, "fb", svideotitle);
                    facebook.setImageResource(R.drawable.facebook);
                }
            });

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    livepath = Main.VIDEO_PATH + svideourl;
                    downloadvideo(livepath, "", svideotitle);
                    download.setImageResource(R.drawable.download);
                }
            });
        }
    }
}
