package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Stand-in for ExoMedia 4's VideoView: it hands the playing on to the platform's
 * android.widget.VideoView inside it, which keeps the video's aspect. Its own background stays
 * behind the picture.
 */
public class VideoView extends FrameLayout {
    private final android.widget.VideoView video;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(ScaleType scaleType) {
        // Any other scale type is ignored here, while ExoMedia's VideoView applies each one.
        if (scaleType == ScaleType.FIT_CENTER) {
            video.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(new Exception("media error " + what + ", extra " + extra));
            }
        });
    }

    public void start() {
        video.start();
    }

    public void seekTo(long milliSeconds) {
        // The position is cast to int here, which ExoMedia's long-based seekTo does not do.
        video.seekTo((int) milliSeconds);
    }

    public long getDuration() {
        return video.getDuration();
    }
}
