/*
 * ExoMedia's ScaleType also has CENTER, CENTER_CROP and others; only FIT_CENTER exists here.
 */
package com.devbrackets.android.exomedia.core.video.scale;

/**
 * Stand-in for ExoMedia 4's video scale types: FIT_CENTER keeps the video's aspect, centred.
 */
public enum ScaleType {
    FIT_CENTER
}
