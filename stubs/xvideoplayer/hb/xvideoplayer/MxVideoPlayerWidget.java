/*
 * Stand-in for the hb.xvideoplayer library's player view, the one the layouts place.
 */
package hb.xvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

public class MxVideoPlayerWidget extends MxVideoPlayer {

    public MxVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
