package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia 4's prepared listener: called once the media can play.
 */
public interface OnPreparedListener {
    void onPrepared();
}
