package com.lenovo.smbedgeserver.utils.mediaplayer;

import android.content.Context;
import android.media.AudioManager;

import com.lenovo.smbedgeserver.MyApplication;

/**
 * Asks for audio focus for music and tells its listener to pause when another app takes focus
 * and to start again when focus comes back.
 */
public class AudioFocusManager {
    private final AudioManager mAudioManager;
    private AudioListener mAudioListener;

    private final AudioManager.OnAudioFocusChangeListener mFocusChangeListener = focusChange -> {
        if (mAudioListener == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mAudioListener.start();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            mAudioListener.pause();
        }
    };

    public AudioFocusManager() {
        mAudioManager = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setmAudioFocusChangeListener(AudioListener listener) {
        mAudioListener = listener;
    }

    /**
     * @return AudioManager.AUDIOFOCUS_REQUEST_GRANTED when focus is given
     */
    public int requestTheAudioFocus() {
        return mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public void releaseTheAudioFocus() {
        mAudioManager.abandonAudioFocus(mFocusChangeListener);
    }

    public interface AudioListener {
        void pause();

        void start();
    }
}
