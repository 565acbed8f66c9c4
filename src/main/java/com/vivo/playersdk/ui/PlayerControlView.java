/*
 * Shows playback controls for a UnitedPlayer and keeps them in step with it: play and pause
 * buttons, a title, position and duration text, a seek bar with buffered progress, an exit button
 * and a track-select button. Views are found by name after inflating a layout, and one
 * ComponentListener handles all their clicks and seek-bar events. A PlayerStateListener on the
 * current player refreshes buttons and progress on each state change. updateProgress reposts
 * itself about every second unless the player is idle or completed. Auto-hide uses an uptime
 * deadline, so it can resume or fire when the view is reattached.
 */
package com.vivo.playersdk.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.ResourceHelper;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

public class PlayerControlView extends FrameLayout {
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 3000;
    private static final String TAG = "PlayerControlView";
    /**
     * Seek-bar resolution: positions map linearly onto 0..1000, so for a two-minute video one step
     * covers 120 ms.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    // Marks an unknown time or duration
    private static final long TIME_UNSET = Constants.TIME_UNSET;
    /**
     * Shared buffer behind formatter; stringForTime clears it before each use so results do not
     * accumulate.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    private final ComponentListener componentListener;
    private final PlayerStateListener playerListener;
    private final Runnable hideAction;
    private final Runnable updateProgressAction;
    private Context mContext;
    private ResourceHelper resourceHelper;
    private UnitedPlayer mPlayer;
    private TextView titleView;
    private TextView durationView;
    private TextView positionView;
    private SeekBar progressBar;
    private View playButton;
    private View pauseButton;
    private View trackSelectButton;
    private View exitButton;
    private ControllerListener controllerListener;
    private int showTimeoutMs;
    /**
     * Uptime in ms at which the controls should hide, or TIME_UNSET when no hide is pending; kept
     * so onAttachedToWindow can repost the remaining delay.
     */
    private long hideAtMs;
    private boolean isAttachedToWindow;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the thumb and position
     * text alone so the drag preview is not overwritten.
     */
    private boolean draggingSeekbar = false;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideAction = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        updateProgressAction = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };
        // Only the application context is retained.
        mContext = context.getApplicationContext();
        showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
        hideAtMs = TIME_UNSET;
        resourceHelper = new ResourceHelper(context);
        // The layout id is resolved by name through ResourceHelper rather than a generated
        // resource constant.
        int controllerLayoutId = resourceHelper.getLayoutId("default_playback_control_view");
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Listeners are created before binding because bindViewListeners registers
        // componentListener on the views.
        componentListener = new ComponentListener();
        playerListener = new PlayerStateListener();
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Must run after inflate, since it looks up the inflated children; any view missing from
        // the layout stays null and is skipped wherever it is used.
        bindViewListeners();
    }

    private void bindViewListeners() {
        durationView = findViewById(resourceHelper.getViewId("total_play_duration"));
        positionView = findViewById(resourceHelper.getViewId("current_play_position"));
        progressBar = findViewById(resourceHelper.getViewId("play_progress"));
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(componentListener);
            progressBar.setMax(PROGRESS_BAR_MAX);
        }
        playButton = findViewById(resourceHelper.getViewId("btn_play"));
        if (playButton != null) {
            playButton.setOnClickListener(componentListener);
        }
        pauseButton = findViewById(resourceHelper.getViewId("btn_pause"));
        if (pauseButton != null) {
            pauseButton.setOnClickListener(componentListener);
        }
        exitButton = findViewById(resourceHelper.getViewId("btn_exit"));
        if (exitButton != null) {
            exitButton.setOnClickListener(componentListener);
        }
        trackSelectButton = findViewById(resourceHelper.getViewId("track_select"));
        if (trackSelectButton != null) {
            trackSelectButton.setOnClickListener(componentListener);
        }
        titleView = findViewById(resourceHelper.getViewId("player_title"));
    }

    /**
     * Restarts the auto-hide countdown: with a 3000 ms timeout at uptime 10000, hideAtMs becomes
     * 13000. When detached, only the deadline is stored and onAttachedToWindow posts it later. A
     * timeout of zero or less clears the deadline, so the controls stay until hide is called.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (isAttachedToWindow) {
                postDelayed(hideAction, showTimeoutMs);
            }
        } else {
            hideAtMs = TIME_UNSET;
        }
    }

    /**
     * Maps a seek-bar value to milliseconds: duration 120000 and progress 250 give 120000 * 250 /
     * 1000 = 30000. An unknown duration or no player yields 0.
     */
    private long positionValue(int progress) {
        long duration = mPlayer == null ? TIME_UNSET : mPlayer.getDuration();
        if (duration == TIME_UNSET) {
            return 0;
        }
        return duration * progress / PROGRESS_BAR_MAX;
    }

    /**
     * Inverse of positionValue: position 30000 of 120000 gives 250. A zero or unknown duration
     * returns 0 before the division.
     */
    private int progressBarValue(long position) {
        long duration = mPlayer == null ? TIME_UNSET : mPlayer.getDuration();
        return duration == TIME_UNSET || duration == 0 ? 0
                : (int) (position * PROGRESS_BAR_MAX / duration);
    }

    /**
     * Focuses whichever of play or pause is shown: pause while the state is STARTED or
     * RENDER_STARTED, play otherwise.
     */
    private void requestPlayPauseFocus() {
        boolean playing = mPlayer != null && (mPlayer.getCurrentPlayState() == Constants.PlayerState.STARTED
                || mPlayer.getCurrentPlayState() == Constants.PlayerState.RENDER_STARTED);
        if (!playing && playButton != null) {
            playButton.requestFocus();
        } else if (playing && pauseButton != null) {
            pauseButton.requestFocus();
        }
    }

    /**
     * Rounds to the nearest second before splitting: 3725400 ms becomes 3725 s, printed as
     * 1:02:05, and 59600 ms becomes 60 s, printed as 01:00. Hours appear only when nonzero, and
     * TIME_UNSET prints as zero.
     */
    private String stringForTime(long timeMs) {
        if (timeMs == TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // The formatter appends to formatBuilder, so it must be cleared first.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Full refresh used after attach, player change, relayout and show; does nothing without a
     * player.
     */
    private void updateAll() {
        if (mPlayer == null) {
            return;
        }
        updateVideoTitle();
        updatePlayPauseButton();
        updateNavigation();
        updateProgress();
    }

    private void updateNavigation() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }
    }

    private void updatePlayPauseButton() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }
        if (null == mPlayer) {
            return;
        }
        Constants.PlayerState state = mPlayer.getCurrentPlayState();
        boolean requestPlayFocus = false;
        boolean playing = state == Constants.PlayerState.STARTED
                || mPlayer.getCurrentPlayState() == Constants.PlayerState.RENDER_STARTED;
        // If a button that is about to be hidden holds focus, focus is moved to the one becoming
        // visible.
        if (playButton != null) {
            requestPlayFocus |= playing && playButton.isFocused();
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            requestPlayFocus |= !playing && pauseButton.isFocused();
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
        if (requestPlayFocus) {
            requestPlayPauseFocus();
        }
    }

    /**
     * Runs only while visible and attached. hide and detach also cancel the pending callback, so
     * the loop stops until show, reattach or a state change restarts it.
     */
    private void updateProgress() {
        if (!isVisible() || !isAttachedToWindow) {
            return;
        }
        long duration = mPlayer == null ? 0 : mPlayer.getDuration();
        long position = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        if (durationView != null) {
            durationView.setText(stringForTime(duration));
        }
        if (positionView != null && !draggingSeekbar) {
            positionView.setText(stringForTime(position));
        }
        if (progressBar != null) {
            if (!draggingSeekbar) {
                progressBar.setProgress(progressBarValue(position));
            }
            long bufferedPosition = mPlayer != null ? mPlayer.getBufferedPosition() : 0;
            // Secondary progress shows the buffered position on the same 0..1000 scale.
            progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        }
        // Removing first keeps at most one pending update.
        removeCallbacks(updateProgressAction);
        Constants.PlayerState playbackState = mPlayer == null ? Constants.PlayerState.IDLE
                : mPlayer.getCurrentPlayState();
        // Polling stops once the player is idle or has completed; other non-playing states are
        // polled each second.
        if (playbackState != Constants.PlayerState.IDLE
                && playbackState != Constants.PlayerState.PLAYBACK_COMPLETED) {
            long delayMs;
            if (playbackState == Constants.PlayerState.STARTED) {
                // While playing, the next tick is aligned to the next whole second of position: at
                // 12300 ms the delay is 700. A delay under 200 ms is pushed a second further, so
                // at 12850 ms it is 1150, avoiding two updates in quick succession.
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Shown only when the player reports more than one video track; a null list or a single track
     * hides it.
     */
    private void updateTrackSelectButton() {
        if (null == trackSelectButton) {
            return;
        }
        if (null == mPlayer) {
            trackSelectButton.setVisibility(View.GONE);
            return;
        }
        ArrayList<VideoTrackInfo> trackList = mPlayer.getVideoTrackList();
        if (null == trackList || trackList.size() <= 1) {
            trackSelectButton.setVisibility(View.GONE);
        } else {
            trackSelectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps in another layout. Views are rebound because the old references point at removed
     * children, then everything is refreshed.
     */
    public void changeViewLayout(final Context context, final int layout) {
        removeAllViews();
        LayoutInflater.from(context).inflate(layout, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        bindViewListeners();
        updateAll();
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * Notifies the controller listener on every call, even when already hidden, and cancels both
     * the progress loop and the pending hide.
     */
    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
        }
        if (controllerListener != null) {
            controllerListener.onVisibilityChange(getVisibility());
        }
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
        hideAtMs = TIME_UNSET;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * A deadline that passed while detached hides immediately; otherwise the remaining time is
     * posted.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        if (hideAtMs != TIME_UNSET) {
            long delayMs = hideAtMs - SystemClock.uptimeMillis();
            if (delayMs <= 0) {
                hide();
            } else {
                postDelayed(hideAction, delayMs);
            }
        }
        updateAll();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    public void setControllerListener(ControllerListener listener) {
        controllerListener = listener;
    }

    /**
     * Moves the state listener from the old player to the new one. Passing the same player does
     * nothing, so the listener is not added twice. Null detaches the controls, after which
     * updateAll returns early.
     */
    public void setPlayer(UnitedPlayer player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removePlayListener(playerListener);
        }
        mPlayer = player;
        if (mPlayer != null) {
            mPlayer.addPlayListener(playerListener);
        }
        updateAll();
    }

    /**
     * Takes effect from the next show, click or seek; a pending hide keeps its old deadline.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /**
     * Only a hidden-to-visible transition notifies, refreshes and moves focus; every call restarts
     * the hide timer.
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (controllerListener != null) {
                controllerListener.onVisibilityChange(getVisibility());
            }
            updateAll();
            requestPlayPauseFocus();
        }
        hideAfterTimeout();
    }

    public void updateVideoTitle() {
        // Keeps the previous title when the player reports an empty one.
        if (null != titleView && !TextUtils.isEmpty(mPlayer.getPlayingVideoTitle())) {
            titleView.setText(mPlayer.getPlayingVideoTitle());
        }
    }

    /**
     * Callbacks to the host for events the controls pass on rather than handle themselves.
     */
    public interface ControllerListener {
        void onBackButtonClicked();

        void onProgressUpdated(int progress);

        void onShowTrackSelectDialog(ArrayList<VideoTrackInfo> trackInfo);

        void onVisibilityChange(int visibility);
    }

    final class ComponentListener implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        private ComponentListener() {
        }

        @Override
        public final void onClick(View view) {
            // Clicks are ignored without a player. Each handled click restarts the hide timer, so
            // the controls stay up while being used.
            if (mPlayer != null) {
                if (playButton == view) {
                    mPlayer.start();
                } else if (pauseButton == view) {
                    mPlayer.pause();
                } else if (exitButton == view) {
                    if (controllerListener != null) {
                        controllerListener.onBackButtonClicked();
                    }
                } else if (trackSelectButton == view) {
                    if (controllerListener != null) {
                        controllerListener.onShowTrackSelectDialog(mPlayer.getVideoTrackList());
                    }
                }
                hideAfterTimeout();
            }
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // During a drag only the position text previews the target time; nothing is sought
            // until the drag ends.
            if (fromUser && positionView != null) {
                positionView.setText(stringForTime(positionValue(progress)));
            }
            // Changes not made by the user, such as those from updateProgress, are forwarded to
            // the host.
            if (!fromUser) {
                if (controllerListener != null) {
                    controllerListener.onProgressUpdated(progress);
                }
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            // Cancelling the hide keeps the controls visible for the whole drag.
            removeCallbacks(hideAction);
            draggingSeekbar = true;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            draggingSeekbar = false;
            if (mPlayer != null) {
                // Seeks to the released value, e.g. 250 of a 120000 ms duration seeks to 30000 ms,
                // then restarts the hide timer.
                mPlayer.seekTo(positionValue(seekBar.getProgress()));
            }
            hideAfterTimeout();
        }
    }

    final class PlayerStateListener implements IPlayerListener {
        private PlayerStateListener() {
        }

        @Override
        public final void onError(int errorCode, String errorMessage, Map<String, Object> reportValues) {

        }

        @Override
        public final void onVideoSizeChanged(int videoWidth, int videoHeight) {

        }

        @Override
        public final void onBufferingUpdate(int percent) {

        }

        @Override
        public final void onBufferingSpeedUpdate(long speedPerSecond) {

        }

        /**
         * Each state change refreshes the buttons, the progress (which also restarts or stops
         * polling) and track-select visibility.
         */
        @Override
        public final void onStateChanged(Constants.PlayerState state) {
            updatePlayPauseButton();
            updateProgress();
            updateTrackSelectButton();
        }

        @Override
        public final void onCmd(Constants.PlayCMD cmd) {

        }

        @Override
        public final void onTrackChanged(int trackIndex) {

        }

        @Override
        public final void onReleased() {

        }
    }
}
