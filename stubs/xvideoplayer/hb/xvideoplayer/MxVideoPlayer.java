/*
 * Stand-in for the hb.xvideoplayer video player library, which no registry serves. It holds only
 * the members the app calls and hands the url to android.widget.VideoView.
 */
package hb.xvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.HashSet;
import java.util.Set;

public class MxVideoPlayer extends FrameLayout {

    private static final Set<VideoView> playing = new HashSet<>();
    private final VideoView videoView;

    public MxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Plays url in this player; screen and title are not used by this stand-in. */
    public void startPlay(String url, int screen, String title) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playing.add(videoView);
    }

    /** Stops every video a player has started. */
    public static void releaseAllVideos() {
        for (VideoView view : playing) {
            view.stopPlayback();
        }
        playing.clear();
    }
}
