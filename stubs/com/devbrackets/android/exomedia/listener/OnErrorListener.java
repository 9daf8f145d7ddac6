package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4's error listener: called when playback fails; true when handled.
 */
public interface OnErrorListener {
    boolean onError(Exception e);
}
