/*
 * Callback pair signalling that media playback started or paused; neither call takes arguments.
 */
package com.RalneRia.listener;

public interface MediaPlayerEventListener
{
    public void onMediaPlay();

    public void onMediaPause();
}
