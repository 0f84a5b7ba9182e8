/*
 * Plays one device video in a Media3 ExoPlayer screen with its own controls and swipe gestures.
 * onCreate reads the OneFile extra and builds its URL, and onResume creates and starts the player.
 * The player listener maps ExoPlayer states onto the playState field, which the click, gesture and
 * timer code read. While the player is ready, a background UiThread posts MSG_REFRESH_UI to the
 * handler every second to move the seek bar, and a one-shot Timer hides the controls three seconds
 * after a touch or seek ends.
 */
package com.lenovo.smbedgeserver.ui.media;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the touch listener for the root layout, which feeds the custom drag handling and the
 * GestureDetector. It also acts as the click listener for the back, retry, fullscreen and
 * play-state buttons.
 */
public class Media3PlayerActivity extends MyBaseActivity implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "Media3PlayerActivity";

    private PlayerView playerView;
    private LinearLayout bottomLayout;
    private ImageView fullScreenIv;
    private ImageView stateIv;
    private SeekBar progressBar;
    private TextView positionTv;
    private TextView durationTv;
    private OneFile mOneFile;
    /**
     * Playback position in milliseconds. It starts at 0, so a retry before the first refresh tick
     * starts from the beginning.
     */
    private long playPosition;
    /**
     * Holds one of the STATE_ constants below. Only the player listener writes it, and onClick,
     * the double-tap handler, touchActionMove and dismissControlView branch on it.
     */
    private int playState;
    private final static int STATE_IDLE = -1;
    private final static int STATE_NORMAL = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PLAYING = 2;
    private final static int STATE_PAUSE = 3;
    private final static int STATE_AUTO_COMPLETE = 4;
    private final static int STATE_ERROR = 5;
    private RelativeLayout topLayout;
    private TextView titleTv;
    private String title;
    private String url;
    private ExoPlayer exoPlayer;
    private LinearLayout stateLayout;
    private LinearLayout retryLayout;
    private TextView retryTv;
    /**
     * Flipped only by onClick, not by onConfigurationChanged. touchActionMove uses it to pick
     * which screen dimension splits the brightness side from the volume side.
     */
    private boolean isFullScreen = false;
    private GestureDetector gestureDetector;

    /**
     * Read once from display metrics in initViews. The seek, volume and brightness formulas divide
     * by these values.
     */
    private int mScreenWidth, mScreenHeight;

    protected AudioManager mAudioManager;
    private boolean mChangePosition;
    private boolean mChangeVolume;
    private boolean mChangeBrightness;
    /**
     * Playback position at the moment a horizontal drag was recognised. The seek target is
     * computed as an offset from it.
     */
    private long mGestureDownPosition;

    private int mGestureDownVolume;
    private float mGestureDownBrightness;

    /**
     * Clamped seek target built during ACTION_MOVE. It is applied to the player only in
     * touchActionUp.
     */
    private long mSeekTimePosition;
    private float mDownX;
    private float mDownY;
    /**
     * Pixels a finger must move from the down point before the drag is locked into seek, volume or
     * brightness mode.
     */
    private static final int THRESHOLD = 80;


    private Dialog mProgressDialog;
    private ProgressBar mDialogProgressBar;
    private TextView mDialogSeekTimeTv;
    private TextView mDialogTotalTimeTv;
    private ImageView mDialogProgressIv;

    private Dialog mVolumeDialog;
    private ProgressBar mDialogVolumeBar;
    private TextView mDialogVolumeTv;
    private ImageView mDialogVolumeIv;

    private Dialog mBrightnessDialog;
    private ProgressBar mDialogBrightnessBar;
    private TextView mDialogBrightnessTv;

    /**
     * Static, so it is shared by every instance of this activity. startDismissControlViewTimer
     * cancels it and replaces it with a new Timer each time.
     */
    private static Timer DISMISS_CONTROL_VIEW_TIMER;
    private DismissControlViewTimerTask mDismissControlViewTimerTask;
    /**
     * Focus changes are ignored here, so losing audio focus does not pause playback in this class.
     */
    private static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Divisor applied to the screen width in the seek formula. At 1, a drag across the full screen
     * width moves through the whole duration.
     */
    private static float PROGRESS_DRAG_RATE = 1f;

    /**
     * Null when no refresh thread exists. startRefreshUiThread only makes a new one when this is
     * null or the thread has died.
     */
    private UiThread mThread = null;

    /**
     * The first request built by requestAudioFocus is kept here and reused, so later requests and
     * the abandon in releasePlayer all pass the same object.
     */
    private AudioFocusRequest mAudioFocusRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session must be read before initViews, because that method builds the video URL from
        // it.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        setContentView(R.layout.activity_media3_player);
        // Makes the status and navigation bars transparent and hides them, so the video uses the
        // whole window.
        ImmersionBar.with(this).transparentBar().transparentNavigationBar().hideBar(BarHide.FLAG_HIDE_BAR).init();

        // Only views and the URL are set up here. The ExoPlayer itself is created in onResume.
        initViews();
        initGesture();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        mScreenWidth = display.widthPixels;
        mScreenHeight = display.heightPixels;
        RelativeLayout layoutRoot = findViewById(R.id.layout_root);
        // The root receives every touch, and onTouch passes it on to both the drag logic and the
        // GestureDetector.
        layoutRoot.setOnTouchListener(this);

        retryLayout = findViewById(R.id.retry_layout);
        retryTv = findViewById(R.id.tv_retry);
        retryTv.setOnClickListener(this);
        bottomLayout = findViewById(R.id.layout_bottom);
        topLayout = findViewById(R.id.layout_top);
        stateLayout = findViewById(R.id.layout_state);
        stateIv = findViewById(R.id.iv_state);
        stateIv.setOnClickListener(this);
        titleTv = findViewById(R.id.tv_title);
        ImageView backIv = findViewById(R.id.iv_onback);
        backIv.setOnClickListener(this);

        playerView = findViewById(R.id.play_view);

        positionTv = findViewById(R.id.tv_position);
        durationTv = findViewById(R.id.tv_duration);
        fullScreenIv = findViewById(R.id.iv_fullscreen);
        fullScreenIv.setOnClickListener(this);

        progressBar = findViewById(R.id.bottom_seek_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Without this check, the setProgress calls from
                // updateProgressBar and touchActionUp would trigger seeks as well. Example:
                // duration 200000 ms at progress 25 gives 50000 ms.
                if (fromUser) {
                    long duration = exoPlayer.getDuration();
                    long newPosition = (duration * progress) / 100;
                    positionTv.setText(Utils.stringForTime(newPosition));
                    exoPlayer.seekTo(newPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls visible while the thumb is held. onStopTrackingTouch restarts
                // the three-second hide timer.
                cancelDismissControlViewTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startDismissControlViewTimer();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The extra must hold a OneFile. If it is missing, mOneFile is null and the getName
            // call below throws.
            mOneFile = (OneFile) intent.getSerializableExtra("videoFile");
            url = OneDeviceApi.genOpenVideoUrl(mLoginSession, mOneFile);
            title = mOneFile.getName();
            titleTv.setText(title);
        }
    }

    /**
     * Builds the player, its listener and its single media item only once, but prepare and play
     * run on every call. onResume calls this only while exoPlayer is null.
     */
    private void initializePlayer() {
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(this).build();
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Log.d(TAG, "onIsPlayingChanged: ======" + isPlaying);
                    // A stop that is not a pause leaves ERROR and AUTO_COMPLETE alone. This keeps
                    // the retry state and the replay icon set by the other callbacks from being
                    // overwritten by a pause state.
                    if (isPlaying) {
                        playState = STATE_PLAYING;
                        stateIv.setImageDrawable(getDrawable(R.drawable.jz_click_pause_selector));
                    } else if (playState != STATE_ERROR && playState != STATE_AUTO_COMPLETE) {
                        playState = STATE_PAUSE;
                        stateIv.setImageDrawable(getDrawable(R.drawable.jz_click_play_selector));
                    }
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Log.d(TAG, "onPlaybackStateChanged: ======" + playbackState);
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    // Buffering hides any earlier retry prompt and takes audio focus before sound
                    // starts.
                    if (playbackState == Player.STATE_BUFFERING) {
                        playState = STATE_PREPARING;
                        retryLayout.setVisibility(View.GONE);
                        requestAudioFocus();
                    } else if (playbackState == Player.STATE_READY) {
                        requestAudioFocus();
                        long duration = exoPlayer.getDuration();
                        durationTv.setText(Utils.stringForTime(duration));
                        startRefreshUiThread();
                        playState = exoPlayer.getPlayWhenReady() ? STATE_NORMAL : STATE_PAUSE;
                    } else if (playbackState == Player.STATE_ENDED) {
                        playState = STATE_AUTO_COMPLETE;
                        stateIv.setImageDrawable(getDrawable(R.drawable.jz_click_replay_selector));
                        stopRefreshUiThread();
                    } else if (playbackState == Player.STATE_IDLE) {
                        playState = STATE_IDLE;
                        stopRefreshUiThread();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    // Shows the retry layout. Its button calls startPlayAgain, which rebuilds the
                    // media item at the last saved position.
                    playState = STATE_ERROR;
                    retryLayout.setVisibility(View.VISIBLE);
                }
            });
            playerView.setPlayer(exoPlayer);
            MediaItem mediaItem = MediaItem.fromUri(url);
            exoPlayer.addMediaItem(mediaItem);
        }
        // prepare re-runs even on an existing player, which lets a player that stopped or failed
        // load again.
        exoPlayer.prepare();
        exoPlayer.play();
    }

    /**
     * Events reach this detector only after onTouch has run the custom drag handling for the same
     * event.
     */
    private void initGesture() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only STATE_PLAYING counts as playing. Any other state, including NORMAL right
                // after the player becomes ready, calls play.
                if (playState == STATE_PLAYING) {
                    exoPlayer.pause();
                } else {
                    exoPlayer.play();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The bottom layout's visibility decides the toggle, and all three control layouts
                // follow it together.
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.GONE);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_onback) {
            // In fullscreen, back leaves fullscreen instead of closing the activity.
            if (isFullScreen) {
                exitFullScreen();
                isFullScreen = false;
            } else {
                finish();
            }
        } else if (id == R.id.tv_retry) {
            startPlayAgain();
        } else if (id == R.id.iv_fullscreen) {
            if (isFullScreen) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
            // The flag is flipped after the call, so enterFullScreen and exitFullScreen run while
            // it still holds the old value.
            isFullScreen = !isFullScreen;
        }else if(id==R.id.iv_state){
            // PAUSE resumes, and AUTO_COMPLETE restarts through startPlayAgain. PREPARING,
            // PLAYING, NORMAL, IDLE and ERROR all pause.
            if (playState == STATE_PAUSE) {
                exoPlayer.play();
            } else if (playState == STATE_AUTO_COMPLETE) {
                startPlayAgain();
            } else {
                exoPlayer.pause();
            }
        }
    }

    /**
     * Reloads the session and rebuilds the URL each time. setMediaItem replaces the item that
     * initializePlayer added, rather than adding a second one.
     */
    private void startPlayAgain() {
        mLoginSession = LoginManage.getInstance().getLoginSession();

        // playPosition is the last position saved by updateProgressBar. Playback resumes from
        // there, or from the start once the video has ended.
        if (playPosition >= 0) {
            url = OneDeviceApi.genOpenUrl(mLoginSession, mOneFile);
            MediaItem mediaItem = MediaItem.fromUri(url);
            exoPlayer.setMediaItem(mediaItem, playState == STATE_AUTO_COMPLETE ? 0 : playPosition);
            exoPlayer.prepare();
            exoPlayer.play();
        }
    }

    /**
     * Requests landscape and stretches the player view to fill its parent. onConfigurationChanged
     * calls this again once the rotation has happened.
     */
    private void enterFullScreen() {
        Log.d(TAG, "enterFullScreen");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(layoutParams);
        fullScreenIv.setImageDrawable(getDrawable(R.drawable.jz_shrink));
    }

    /**
     * Clears the fullscreen window flag, requests portrait and restores the enlarge icon.
     */
    private void exitFullScreen() {
        Log.d(TAG, "exitFullScreen");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullScreenIv.setImageDrawable(getDrawable(R.drawable.jz_enlarge));
    }

    /**
     * The refresh thread is only paused, not stopped. It stays alive and waits, so onResume can
     * wake it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (exoPlayer != null)
            exoPlayer.pause();
        if (playerView != null)
            playerView.onPause();
        pauseRefreshUiThread();
    }

    /**
     * The first resume builds and starts the player. Later resumes only restart the view and wake
     * the paused refresh thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (exoPlayer == null) {
            initializePlayer();
        }
        if (playerView != null) {
            playerView.onResume();
        }
        resumeRefreshUiThread();
    }

    /**
     * The refresh thread is stopped before the player is released, so no new tick reads a released
     * player. releasePlayer's own stop call then does nothing because mThread is already null.
     */
    @Override
    protected void onDestroy() {
        stopRefreshUiThread();
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * ACTION_DOWN cancels the hide timer and ACTION_UP restarts it, so the controls stay up for
     * the whole drag. Returning true keeps the MOVE and UP events of the gesture coming to this
     * view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (v.getId() == R.id.layout_root) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    touchActionDown(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchActionMove(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    touchActionUp();
                    startDismissControlViewTimer();
                    break;
                default:
                    break;
            }
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tracks rotations from any source, but leaves isFullScreen unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                enterFullScreen();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                exitFullScreen();
                break;
        }
    }

    /**
     * Cancels both the Timer and its task. Either can be null before the first schedule, in which
     * case that part does nothing.
     */
    private void cancelDismissControlViewTimer() {
        if (DISMISS_CONTROL_VIEW_TIMER != null) {
            DISMISS_CONTROL_VIEW_TIMER.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }

    }

    /**
     * Runs on the Timer's own thread, which is why dismissControlView only posts a message and
     * does not touch views.
     */
    private class DismissControlViewTimerTask extends TimerTask {
        @Override
        public void run() {
            dismissControlView();
        }
    }

    /**
     * The flags make the dialog not focusable and not touchable, so touches keep reaching the
     * activity's root while a gesture dialog is showing. The dialog is centred and sized to its
     * content.
     */
    private Dialog createDialogWithView(View localView) {
        Dialog dialog = new Dialog(this, R.style.jz_style_dialog_progress);
        dialog.setContentView(localView);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return dialog;
    }

    /**
     * Clears all three mode flags, so each new drag picks its mode again once it passes THRESHOLD.
     */
    private void touchActionDown(float x, float y) {
        mDownX = x;
        mDownY = y;
        mChangeVolume = false;
        mChangePosition = false;
        mChangeBrightness = false;
    }

    /**
     * The first move past THRESHOLD locks the drag into one mode until the next ACTION_DOWN. Every
     * later move then updates that mode from the total offset since the down point.
     */
    private void touchActionMove(float x, float y) {
        float deltaX = x - mDownX;
        float deltaY = y - mDownY;
        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(deltaY);
        // Drags that start beyond the reported screen width, or inside the status-bar strip at the
        // top, are ignored.
        if (mDownX > Utils.getScreenWidth() || mDownY < Utils.getStatusBarHeight(this)) {
            return;
        }

        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
            if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                // Stops the refresh ticks so they don't overwrite the seek bar during the drag.
                // touchActionUp starts them again.
                stopRefreshUiThread();
                // Horizontal wins whenever it reaches THRESHOLD, even if the vertical offset is
                // larger. Example: dx 90 and dy 200 gives a seek. The else branch runs only when
                // the vertical offset alone is past THRESHOLD.
                if (absDeltaX >= THRESHOLD) {
                    // No seek mode in ERROR. The drag then sets no flag and does nothing until the
                    // finger lifts.
                    if (playState != STATE_ERROR) {
                        mChangePosition = true;
                        mGestureDownPosition = exoPlayer.getCurrentPosition();
                    }
                } else { //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件処理
                    // In fullscreen, mScreenHeight is used as the horizontal extent for the
                    // half-screen split.
                    if (mDownX < (isFullScreen ? mScreenHeight : mScreenWidth) * 0.5f) {//左侧滑动，改变亮度
                        mChangeBrightness = true;
                        WindowManager.LayoutParams localLayoutParams = Utils.getWindow(this).getAttributes();
                        // A negative window brightness means the window follows the system
                        // setting, so the start value is read from that 0-255 setting. Otherwise
                        // the window's 0-1 value is scaled to 0-255. If the setting is missing,
                        // the previous start value is kept.
                        if (localLayoutParams.screenBrightness < 0) {
                            try {
                                mGestureDownBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                            } catch (Settings.SettingNotFoundException e) {
                            }
                        } else {
                            mGestureDownBrightness = localLayoutParams.screenBrightness * 255;
                        }
                    } else {
                        mChangeVolume = true;
                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
            }
        }
        if (mChangePosition) {
            long mTotalDuration = exoPlayer.getDuration();
            // A non-positive rate would divide by zero or reverse the drag direction, so it is
            // reset to 1.
            if (PROGRESS_DRAG_RATE <= 0) {
                PROGRESS_DRAG_RATE = 1f;
            }
            // Example: a 600000 ms video on a 1080 px wide screen with a 270 px drag gives 600000
            // × 270 / 1080 = 150000 ms added to the start position. The result is then clamped to
            // the range from 0 to the duration.
            mSeekTimePosition = (int) (mGestureDownPosition + deltaX * mTotalDuration / (mScreenWidth * PROGRESS_DRAG_RATE));
            if (mSeekTimePosition > mTotalDuration)
                mSeekTimePosition = mTotalDuration;
            if (mSeekTimePosition < 0)
                mSeekTimePosition = 0;
            String seekTime = Utils.stringForTime(mSeekTimePosition);
            String totalTime = Utils.stringForTime(mTotalDuration);

            showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, mTotalDuration);
        }

        if (mChangeVolume) {
            // Negated so that dragging up raises the volume.
            deltaY = -deltaY;
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Factor 3 means a third of the screen height covers the full range. Example: max 15,
            // height 1920, drag up 640 gives 15 × 640 × 3 / 1920 = 15 steps.
            int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
            //dialog中显示百分比
            int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
            // The dialog receives the original sign of the vertical offset. Its percentage is
            // clamped inside showVolumeDialog.
            showVolumeDialog(-deltaY, volumePercent);
        }

        if (mChangeBrightness) {
            deltaY = -deltaY;
            // Same three-times scaling as volume, but on a 0-255 scale. Example: start 128, height
            // 1920, drag up 320 gives 255 × 320 × 3 / 1920 = 127, and 255 / 255 is clamped to 1.
            int deltaV = (int) (255 * deltaY * 3 / mScreenHeight);
            WindowManager.LayoutParams params = Utils.getWindow(this).getAttributes();
            if (((mGestureDownBrightness + deltaV) / 255) >= 1) {//这和声音有区别，必须自己过滤一下负值
                params.screenBrightness = 1;
            } else if (((mGestureDownBrightness + deltaV) / 255) <= 0) {
                // The lower clamp is 0.01 rather than 0. A negative value would hand brightness
                // back to the system setting.
                params.screenBrightness = 0.01f;
            } else {
                params.screenBrightness = (mGestureDownBrightness + deltaV) / 255;
            }
            Utils.getWindow(this).setAttributes(params);
            //dialog中显示百分比
            int brightnessPercent = (int) (mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight);
            showBrightnessDialog(brightnessPercent);
        }

    }

    /**
     * Ends any drag: all dialogs close, a seek drag commits mSeekTimePosition, and the refresh
     * thread starts again. startRefreshUiThread creates a thread only if none is alive.
     */
    private void touchActionUp() {

        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        if (mChangePosition) {
            exoPlayer.seekTo(mSeekTimePosition);
            long duration = exoPlayer.getDuration();
            // A zero duration is replaced by 1 to avoid dividing by zero. Example: seeking to
            // 45000 of 90000 ms sets progress 50.
            int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
            progressBar.setProgress(progress);
        }
        startRefreshUiThread();
    }

    private void dismissVolumeDialog() {
        if (mVolumeDialog != null) {
            mVolumeDialog.dismiss();
        }
    }

    private void dismissBrightnessDialog() {
        if (mBrightnessDialog != null) {
            mBrightnessDialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The dialog is inflated once and reused for later moves. The icon is chosen before the
     * percentage is clamped to 0-100, so any value at or below 0 shows the muted icon.
     */
    private void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null) {
            View localView = LayoutInflater.from(this).inflate(R.layout.jz_dialog_volume, null);
            mDialogVolumeIv = localView.findViewById(R.id.volume_image_tip);
            mDialogVolumeTv = localView.findViewById(R.id.tv_volume);
            mDialogVolumeBar = localView.findViewById(R.id.volume_progressbar);
            mVolumeDialog = createDialogWithView(localView);
        }
        if (!mVolumeDialog.isShowing()) {
            mVolumeDialog.show();
        }

        if (volumePercent <= 0) {
            mDialogVolumeIv.setBackgroundResource(R.drawable.jz_close_volume);
        } else {
            mDialogVolumeIv.setBackgroundResource(R.drawable.jz_add_volume);
        }
        if (volumePercent > 100) {
            volumePercent = 100;
        } else if (volumePercent < 0) {
            volumePercent = 0;
        }
        mDialogVolumeTv.setText(volumePercent + "%");
        mDialogVolumeBar.setProgress(volumePercent);
    }

    /**
     * Inflated once and reused. The displayed percentage is clamped to 0-100 even when the drag
     * goes past either end.
     */
    private void showBrightnessDialog(int brightnessPercent) {
        if (mBrightnessDialog == null) {
            View localView = LayoutInflater.from(this).inflate(R.layout.jz_dialog_brightness, null);
            mDialogBrightnessTv = localView.findViewById(R.id.tv_brightness);
            mDialogBrightnessBar = localView.findViewById(R.id.brightness_progressbar);
            mBrightnessDialog = createDialogWithView(localView);
        }
        if (!mBrightnessDialog.isShowing()) {
            mBrightnessDialog.show();
        }
        if (brightnessPercent > 100) {
            brightnessPercent = 100;
        } else if (brightnessPercent < 0) {
            brightnessPercent = 0;
        }
        mDialogBrightnessTv.setText(brightnessPercent + "%");
        mDialogBrightnessBar.setProgress(brightnessPercent);
    }

    /**
     * The arrow icon follows the sign of the drag offset, not the direction from the current
     * position. Progress shows 0 while the duration is not positive.
     */
    private void showProgressDialog(float deltaX, String seekTime, long seekTimePosition,
                                      String totalTime, long totalTimeDuration) {
        if (mProgressDialog == null) {
            View localView = LayoutInflater.from(this).inflate(R.layout.jz_dialog_progress, null);
            mDialogProgressBar = localView.findViewById(R.id.duration_progressbar);
            mDialogSeekTimeTv = localView.findViewById(R.id.tv_current);
            mDialogTotalTimeTv = localView.findViewById(R.id.tv_duration);
            mDialogProgressIv = localView.findViewById(R.id.duration_image_tip);
            mProgressDialog = createDialogWithView(localView);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mDialogSeekTimeTv.setText(seekTime);
        mDialogTotalTimeTv.setText(" / " + totalTime);
        mDialogProgressBar.setProgress(totalTimeDuration <= 0 ? 0 : (int) (seekTimePosition * 100 / totalTimeDuration));
        if (deltaX > 0) {
            mDialogProgressIv.setBackgroundResource(R.drawable.jz_forward_icon);
        } else {
            mDialogProgressIv.setBackgroundResource(R.drawable.jz_backward_icon);
        }
    }

    /**
     * Always cancels the earlier timer first, so at most one three-second hide is pending from
     * this method.
     */
    private void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 3000);
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                try {
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_REFRESH_CONTROL_VIEW) {
                bottomLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }

    };
    private static final int MSG_REFRESH_UI = 10;
    private static final int MSG_REFRESH_CONTROL_VIEW = 11;

    /**
     * Each tick also stores playPosition for startPlayAgain. Example: position 30000, buffered
     * 60000 and duration 120000 give progress 25 and secondary progress 50.
     */
    private synchronized void updateProgressBar() {
        long duration = exoPlayer.getDuration();
        playPosition = exoPlayer.getCurrentPosition();
        long bufferedPosition = exoPlayer.getBufferedPosition();
        int progress = (int) ((playPosition * 100) / duration);
        int bufferedProgress = (int) ((bufferedPosition * 100) / duration);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(bufferedProgress);
        positionTv.setText(Utils.stringForTime(playPosition));
    }

    /**
     * Keeps at most one refresh thread running. A repeated ready callback does not start a second
     * one.
     */
    private void startRefreshUiThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UiThread();
            mThread.start();
        }
    }

    /**
     * Sets the stop flag and interrupts the thread to cut a pending sleep short. It then drops the
     * reference, so the next start creates a fresh thread.
     */
    private void stopRefreshUiThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }

    /**
     * Only sets a flag. The thread blocks at its next loop check instead of right away.
     */
    private void pauseRefreshUiThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    /**
     * Does nothing when the thread was stopped, because mThread is null by then.
     */
    private void resumeRefreshUiThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Hides the controls only in PREPARING, PLAYING, PAUSE or IDLE. NORMAL, ERROR and
     * AUTO_COMPLETE leave them visible.
     */
    private void dismissControlView() {
        if (playState != STATE_NORMAL
                && playState != STATE_ERROR
                && playState != STATE_AUTO_COMPLETE) {
            try {
                Message msg = new Message();
                msg.what = MSG_REFRESH_CONTROL_VIEW;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removing every pending handler message keeps queued refresh ticks from running against the
     * now-null exoPlayer. Focus is given back using the same request object that was used to take
     * it.
     */
    private void releasePlayer() {
        exoPlayer.release();
        exoPlayer = null;
        playerView.setPlayer(null);
        stopRefreshUiThread();
        handler.removeCallbacksAndMessages(null);
        if (mAudioManager != null && mAudioFocusRequest != null) {
            mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
        }
    }

    /**
     * Runs on every buffering and ready callback. The AudioManager is fetched lazily here, and a
     * refused request is only logged, so playback continues.
     */
    private void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        }
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        AudioFocusRequest focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(onAudioFocusChangeListener)
                        .build();
        // A new request is built on every call, but only the first one is kept.
        if (mAudioFocusRequest == null) {
            mAudioFocusRequest = focusRequest;
        }
        int audioResult = mAudioManager.requestAudioFocus(mAudioFocusRequest);
        if (audioResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e(TAG, "Audio focus request not granted");
        }
    }

    // Posts a progress refresh message once per second until stopped
    private class UiThread extends Thread {
        private boolean stop = false;
        private boolean pause = false;

        @Override
        public void run() {
            while (!stop) {
                if (pause) {
                    try {
                        synchronized (this) {
                            // The loop waits again if woken while pause is still set. resumeThread
                            // clears pause and notifies under this same monitor.
                            while (pause) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The interrupt ends a running sleep early, so the loop reaches the stop check without
         * waiting out the full second.
         */
        public void stopThread() {
            stop = true;
            interrupt();
        }

        public void pauseThread() {
            this.pause = true;
        }

        public void resumeThread() {
            synchronized (this) {
                this.pause = false;
                this.notify();
            }
        }
    }
}
