package com.lenovo.smbedgeserver.utils.mediaplayer;

/**
 * Told by MediaPlayerHelper of a track's length and position (milliseconds) and of its state:
 * onStateChanged gets one of the State values; an error also comes through getOnError with
 * MediaPlayer's what and extra codes.
 */
public abstract class PlaybackInfoListener {

    public static final class State {
        public static final int INVALID = -1;
        public static final int PLAYING = 1;
        public static final int PAUSED = 2;
        public static final int COMPLETED = 3;
        public static final int PREPARED = 4;
        public static final int RESET = 5;
    }

    public void onDurationChanged(int duration) {
    }

    public void onPositionChanged(int position) {
    }

    public void onStateChanged(int state) {
    }

    public void preparedCompled() {
    }

    public void onPlaybackCompleted() {
    }

    public void getOnError(int what, int extra) {
    }
}
