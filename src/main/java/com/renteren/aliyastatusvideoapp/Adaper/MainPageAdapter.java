/*
 * Shows a list of video beans in a RecyclerView, where a null entry gives a loading row with a
 * spinner and any other entry gives a title, an inline player and a Glide thumbnail, both from
 * Main.VIDEO_PATH plus the bean's url. The constructor adds a scroll listener that calls the
 * load-more listener when the list nears its end, then holds further calls until setLoaded is
 * called. Tapping a row opens Video_Page with that row's url and title. The context must be an
 * Activity and the RecyclerView's layout manager a LinearLayoutManager, since both are cast.
 */
package com.renteren.aliyastatusvideoapp.Adaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renteren.aliyastatusvideoapp.Activity.Video_Page;
import com.renteren.aliyastatusvideoapp.Bean.VideoDataBean;
import com.renteren.aliyastatusvideoapp.Other.Main;
import com.renteren.aliyastatusvideoapp.Other.OnLoadMoreListener;
import com.renteren.aliyastatusvideoapp.R;

import hb.xvideoplayer.MxVideoPlayerWidget;

import java.util.List;

public class MainPageAdapter extends RecyclerView.Adapter {
    Context mcontext;
    List<VideoDataBean> video;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity activity;
    /**
     * True from the moment the end is near until setLoaded, so that scrolling during one load does
     * not ask for another.
     */
    private boolean isLoading;
    /**
     * How many rows before the end a load is asked for; with 20 items it fires once the last
     * visible position reaches 15.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    MxVideoPlayerWidget videoPlayerWidget;

    public MainPageAdapter(RecyclerView recyclerView, Context mcontext, List<VideoDataBean> video) {
        this.mcontext = mcontext;
        activity = (Activity) mcontext;
        this.video = video;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Each scroll event checks the count against the last visible position, for
                // example 20 <= 16 + 5, so loading starts before the real end is shown.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so the check stays off until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is what marks the loading row.
        return this.video.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.mainpagelayout, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType yields only the two types above, so this line is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserViewHolder) {
             final UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.tvtitle.setText(video.get(position).videotitle);
            // Playback starts again on every bind, so a recycled row begins the video for its new
            // position.
            userViewHolder.videoplayer.startPlay(Main.VIDEO_PATH + video.get(position).url, 0, video.get(position).videotitle);
            String livepath = Main.VIDEO_PATH + video.get(position).url;
            // The thumbnail is loaded from the same video URL that the player uses, with a
            // placeholder drawable shown until it is ready.
            Glide.with(mcontext).load(livepath).apply(new RequestOptions().placeholder(R.drawable.dialog_alert).fitCenter())
                    .into(userViewHolder.videoimg);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return video == null ? 0 : video.size();
    }

    /**
     * Must be called once new items are in the list, or no later scroll can ask for more.
     */
    public void setLoaded() {
        isLoading = false;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        MxVideoPlayerWidget videoplayer;
        TextView tvtitle;
        ImageView videoimg;


        public UserViewHolder(View itemView) {
            super(itemView);
            videoplayer = itemView.findViewById(R.id.video);
            tvtitle = itemView.findViewById(R.id.tvtitle);
            videoimg = itemView.findViewById(R.id.videoimg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, Video_Page.class);
                    // The position is read when the tap happens, not when the row was bound, so a
                    // recycled holder opens the video it shows now.
                    intent.putExtra("videourl", video.get(getLayoutPosition()).url);
                    intent.putExtra("videotitle", video.get(getLayoutPosition()).videotitle);
                    mcontext.startActivity(intent);
                }
            });
        }
    }


    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

}
