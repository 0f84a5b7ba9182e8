/*
 * Keeps one MediaPlayer at a time. loadMedia releases the previous player, builds a new one with
 * its listeners and prepares it in the background. play and pause act only when the playing state
 * differs, and they report the new state. A single-thread scheduled executor polls the position
 * while playing. It is shut down on pause, completion, error and release, and a new one is built
 * on the next play. The listener may be null, and each callback checks it.
 */
package com.lenovo.smbedgeserver.utils.mediaplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plays one audio URL with MediaPlayer. loadMedia prepares it in the background; the listener is
 * then told the duration and PREPARED, and, while playing, the position every half second.
 */
public class MediaPlayerHelper {
    private static final int POSITION_INTERVAL_MS = 500;

    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    private ScheduledExecutorService mExecutor;

    public void setmPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    public void loadMedia(String url) {
        // Releasing first means loading a new URL never leaves the old player or its polling
        // thread running.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onDurationChanged(mp.getDuration());
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.PREPARED);
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            stopUpdatingPosition();
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.COMPLETED);
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopUpdatingPosition();
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.getOnError(what, extra);
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.INVALID);
            }
            return true;
        });
        try {
            mMediaPlayer.setDataSource(url);
            // prepareAsync returns at once. The duration and PREPARED arrive later through the
            // prepared listener.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.getOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.INVALID);
            }
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void play() {
        // The isPlaying check stops a repeated play from scheduling a second polling task on the
        // same executor.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            startUpdatingPosition();
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.PLAYING);
            }
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            stopUpdatingPosition();
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.PAUSED);
            }
        }
    }

    public void release() {
        stopUpdatingPosition();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field makes isPlaying, play and pause no-ops until loadMedia runs
            // again. It also lets the polling task see that no player remains.
            mMediaPlayer = null;
        }
    }

    private void startUpdatingPosition() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        // An initial delay of 0 reports a position at once, then every 500 ms. The field is copied
        // into a local so each tick checks and queries the same player.
        mExecutor.scheduleAtFixedRate(() -> {
            MediaPlayer player = mMediaPlayer;
            if (player != null && mPlaybackInfoListener != null) {
                try {
                    mPlaybackInfoListener.onPositionChanged(player.getCurrentPosition());
                } catch (IllegalStateException ignored) {
                    // released between the check and the call
                }
            }
        }, 0, POSITION_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void stopUpdatingPosition() {
        if (mExecutor != null) {
            // shutdownNow cancels the periodic task. A shut-down executor cannot be reused, so the
            // field is cleared and startUpdatingPosition builds a new one.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
