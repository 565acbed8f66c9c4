/*
 * Hosts video playback: the inflated layout provides an aspect-ratio content frame, an overlay, a
 * capture layer and an optional controller, and the controller replaces a placeholder view.
 * setPlayer binds a UnitedPlayer by registering a playback listener, routing the video surface to
 * it and installing a size listener, so the frame's aspect ratio follows the video. For an Exo
 * player on a texture view, beginSwitchScreen (also called by onPause) swaps in a texture listener
 * that keeps the SurfaceTexture alive when it is destroyed and re-attaches it when the view's
 * texture becomes available again. capturePlayer places a still frame in the capture layer, which
 * is cleared when the player reports START or OPEN; both capture and the switch methods expect a
 * player to be set first.
 */
package com.vivo.playersdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.common.PlaySDKConfig;
import com.vivo.playersdk.common.ResourceHelper;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.BasePlayerImpl;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;
import com.vivo.playersdk.player.impl.ExoPlayerImpl;
import com.vivo.playersdk.player.impl.IjkMediaPlayerImpl;

import java.util.Map;

public class VivoPlayerView extends FrameLayout {
    private static final String TAG = "VivoPlayerView";

    private static final int SURFACE_TYPE_NONE = 0;
    private static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    private static final int SURFACE_TYPE_TEXTURE_VIEW = 2;

    public static final int VIEW_MODE_FIT = 0;
    public static final int VIEW_MODE_FIX_WIDTH = 1;
    public static final int VIEW_MODE_FIT_HEIGHT = 2;
    public static final int VIEW_MODE_FILL = 3;

    private final AspectRatioFrameLayout contentFrame;
    private final View surfaceView;
    private final FrameLayout overlayFrameLayout;
    private final FrameLayout captureLayout;
    private final PlayerControlView controlView;
    private int controllerShowTimeoutMs;
    private boolean useController;

    /**
     * -1 means no user choice; any value of 0 or more is re-applied on every video size change.
     */
    private int userCustomViewMode = -1;

    private ResourceHelper mResourceHelper;
    private UnitedPlayer mPlayer;

    /**
     * Limits capturePlayer to one still frame until a START or OPEN command clears the capture
     * layer.
     */
    private boolean mScreenCaptured = false;

    private final PlaybackListener playbackListener = new PlaybackListener();

    public VivoPlayerView(Context context) {
        this(context, null);
    }

    public VivoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResourceHelper = new ResourceHelper(context);
        final int playerViewLayoutResId = mResourceHelper.getLayoutId("simple_player_view");

        // A texture view is used unless the SDK config forces a SurfaceView.
        int surfaceType = PlaySDKConfig.getInstance().isForceUseSurfaceView()
                ? SURFACE_TYPE_SURFACE_VIEW : SURFACE_TYPE_TEXTURE_VIEW;

        LayoutInflater.from(context).inflate(playerViewLayoutResId, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Content frame.
        contentFrame = findViewById(mResourceHelper.getViewId("player_content_frame"));
        if (contentFrame != null) {
            setResizeModeRaw(contentFrame, VIEW_MODE_FIT);
        }

        // Video surface.
        if (contentFrame != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (surfaceType == SURFACE_TYPE_TEXTURE_VIEW) {
                surfaceView = new CompatTextureView(context);
            } else {
                surfaceView = new SurfaceView(context);
            }
            surfaceView.setLayoutParams(params);
            // Index 0 puts the surface beneath any other children of the content frame, so they
            // draw over the video.
            contentFrame.addView(surfaceView, 0);
        } else {
            surfaceView = null;
        }

        // Overlay frame layout.
        overlayFrameLayout = findViewById(mResourceHelper.getViewId("player_overlay"));
        captureLayout = findViewById(mResourceHelper.getViewId("capture_layout"));

        // Setting the player controller.
        View controllerPlaceholder = findViewById(mResourceHelper.getViewId("player_controller_placeholder"));
        if (controllerPlaceholder != null) {
            this.controlView = new PlayerControlView(context);
            // The controller takes the placeholder's layout params and child index, so it keeps
            // the placeholder's size and stacking position.
            controlView.setLayoutParams(controllerPlaceholder.getLayoutParams());
            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controlView, controllerIndex);
        } else {
            this.controlView = null;
        }
        // Default controller timeout is 3000 ms when a controller exists.
        this.controllerShowTimeoutMs = controlView != null ? PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS : 0;
        this.useController = controlView != null;
        // The controller starts hidden; it is shown later through setPlayer, touch or
        // showController.
        hideController();
    }

    /**
     * 对外提供获取Player对象的方法
     * @return 返回player对象
     */
    public UnitedPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * 对外提供的获取遮罩层的方法
     * @return 返回FrameLayout
     */
    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    /**
     * Asks the controller, if one is used, to change its layout.
     */
    public void changeControlViewLayout(Context context, int landscape) {
        if (useController && controlView != null) {
            controlView.changeViewLayout(context, landscape);
        }
    }

    /**
     * 截屏
     */
    public void capturePlayer() {
        // Captures only on API 22 with a texture view and a capture layer, since getBitmap exists
        // only on TextureView.
        if (surfaceView instanceof CompatTextureView &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && captureLayout != null) {
            // Requires a position past 0 so something has rendered, and no earlier capture since
            // the last START or OPEN.
            if (mPlayer.getCurrentPosition() > 0 && !mScreenCaptured){
                Bitmap bitmap = ((CompatTextureView) (surfaceView)).getBitmap();
                ImageView captureImageView = new ImageView(getContext());
                captureImageView.setImageBitmap(bitmap);
                if (bitmap != null) {
                    FrameLayout.LayoutParams params = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                    params.gravity = Gravity.CENTER;
                    captureLayout.addView(captureImageView, params);
                }
                else {
                    // With a null bitmap an empty ImageView is still added with default params,
                    // and the frame still counts as captured.
                    captureLayout.addView(captureImageView);
                }
                mScreenCaptured = true;
                LogEx.i(TAG, "do capture");
            }
        }
    }

    /**
     * Sets whether a controller should be used.
     *
     * @param useController Whether a controller should be used.
     */
    public void setUseController(boolean useController) {
        // Setting the same value again is a no-op, so the controller is not re-bound to the
        // player.
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController) {
            // Enabling hands the current player to the controller view, so that view must exist.
            controlView.setPlayer(this.mPlayer);
        } else if (controlView != null) {
            controlView.hide();
            controlView.setPlayer(null);
        }
    }

    public boolean getUseController() {
        return this.useController;
    }

    /**
     * Sets the show timeout, in milliseconds, that is passed to the controller.
     *
     * @param controllerShowTimeoutMs The controller show timeout, in milliseconds.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        // Only stored here; it reaches the controller the next time maybeShowController runs.
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }


    /**
     * 清除自定义画面比例，恢复默认模式
     */
    public void clearCustomViewMode() {
        // Resetting to -1 stops onVideoSizeChanged from re-applying a custom mode.
        userCustomViewMode = -1;
        if (contentFrame != null) {
            contentFrame.setResizeMode(VIEW_MODE_FIT);
        }
    }

    /**
     * 对画面比例进行设置
     */
    public void setCustomViewMode(int viewMode) {
        userCustomViewMode = viewMode;
        if (contentFrame != null) {
            // Stored first so later video size changes re-apply this mode after updating the
            // aspect ratio.
            contentFrame.setResizeMode(viewMode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN toggles the controller; returning false for everything else leaves
        // other gestures unconsumed.
        if (!useController || mPlayer == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controlView.isVisible()) {
            controlView.hide();
        } else {
            maybeShowController(true);
        }
        return true;
    }

    private boolean canSetSavedSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Decides whether the saved texture may be put back on the view.
        if (mSavedSurfaceTexture == null) return false;
        // Below M, a saved texture is always accepted; from M on it is refused when it is already
        // released or when it is the very texture just delivered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (mSavedSurfaceTexture.isReleased()) return false;
        if (mSavedSurfaceTexture == surfaceTexture) return false;
        return true;
    }

    /**
     * Holds the texture kept across a screen switch; set in onSurfaceTextureDestroyed and reused
     * in onSurfaceTextureAvailable.
     */
    private SurfaceTexture mSavedSurfaceTexture;
    /**
     * Set by beginSwitchScreen so that only the next destroy saves the texture.
     */
    private boolean needSaveSurfaceTexture;
    /**
     * The player's own texture listener, captured before the swap and put back once the texture is
     * restored.
     */
    private TextureView.SurfaceTextureListener mOriginalExoSurfaceTextureListener;
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (mSavedSurfaceTexture != null && surfaceView instanceof TextureView) {
                LogEx.i(TAG, "onSurfaceTextureAvailable, resume SurfaceTexture");
                // The saved texture replaces the new one only when canSetSavedSurfaceTexture
                // allows it; the original listener is restored in either case so later callbacks
                // go to the player.
                if (canSetSavedSurfaceTexture(surfaceTexture)) {
                    ((TextureView) surfaceView).setSurfaceTexture(mSavedSurfaceTexture);
                }
                ((TextureView) surfaceView).setSurfaceTextureListener(mOriginalExoSurfaceTextureListener);
            }
        }


        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Saves once per beginSwitchScreen call, because the flag is cleared right after.
            if (needSaveSurfaceTexture) {
                LogEx.i(TAG, "onSurfaceTextureDestroyed, save SurfaceTexture");
                mSavedSurfaceTexture = surfaceTexture;
                needSaveSurfaceTexture = false;
            }
            // Returning false tells TextureView not to release the texture, which keeps the saved
            // one usable; true is returned only when nothing is saved.
            return mSavedSurfaceTexture == null;
        }
    };

    /**
     * 画面尺寸变化监听
     */
    private final BasePlayerImpl.PlayerViewListener sizeChangeListener = new BasePlayerImpl.PlayerViewListener() {
        @Override
        @SuppressLint("WrongConstant")
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Without a content frame there is nothing to resize.
            if (contentFrame == null) {
                return;
            }
            // Makes the surface visible again after hideVideoSurface.
            surfaceView.setVisibility(View.VISIBLE);
            // Aspect ratio is display width over height; for example 1440x1080 with pixel ratio
            // 1.333 gives 1919.5/1080, about 1.78, and a height of 0 falls back to 1.
            float videoAspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            contentFrame.setAspectRatio(videoAspectRatio);
            // Re-applies any user resize mode after the aspect ratio is updated.
            if (userCustomViewMode >= 0) {
                contentFrame.setResizeMode(userCustomViewMode);
            }
        }
    };

    public void hideVideoSurface() {
        // INVISIBLE keeps the surface's layout space; the next size change shows it again.
        surfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the captured frame when playback is started or opened.
     */
    class PlaybackListener implements IPlayerListener {
        /**
         * Of all the callbacks, only onCmd does any work.
         */
        private PlaybackListener() {
        }

        @Override
        public void onStateChanged(Constants.PlayerState currentPlayerState) {

        }

        @Override
        public void onTrackChanged(int trackIndex) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onError(int what, String msg, Map<String, Object> reportInfo) {

        }

        @Override
        public void onCmd(Constants.PlayCMD cmd) {
            if (captureLayout != null) {
                // A new start or open drops the still frame so live video shows and a new capture
                // is allowed.
                if (cmd == Constants.PlayCMD.START || cmd == Constants.PlayCMD.OPEN) {
                    captureLayout.removeAllViews();
                    mScreenCaptured = false;
                }
            }
        }

        @Override
        public void onReleased() {
        }

        @Override
        public void onBufferingSpeedUpdate(long speed) {
        }

    }

    /**
     * @param player The {@link UnitedPlayer} to use.
     */
    public void setPlayer(UnitedPlayer player) {
        // Setting the same player again returns early. The one PlaybackListener moves from the
        // previous player to the new one.
        if (this.mPlayer == player) {
            return;
        }
        // The listener is removed from the old player before the reference is swapped, so it is
        // never registered on two players.
        if (this.mPlayer != null) {
            this.mPlayer.removePlayListener(playbackListener);
        }
        this.mPlayer = player;
        if (player != null) {
            // Impl-specific reset or listener clearing runs before the surface is assigned below.
            IMediaPlayer p = player.getPlayerImpl();
            if (p instanceof ExoPlayerImpl) {
                ((ExoPlayerImpl)p).resetBeforeInit();
            } else if (p instanceof IjkMediaPlayerImpl) {
                ((IjkMediaPlayerImpl) p).clearTextureViewListener();
            }
            player.addPlayListener(playbackListener);
        }
        // The controller follows the player only while it is enabled.
        if (useController) {
            controlView.setPlayer(player);
        }

        if (player != null) {
            if (surfaceView instanceof TextureView) {
                player.setVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) surfaceView);
            }
            IMediaPlayer p = player.getPlayerImpl();
            // ExoPlayerImpl is initialized only after it has received the texture or surface view.
            if (p instanceof ExoPlayerImpl) {
                ((ExoPlayerImpl) p).initPlayer();
            }
            if (p instanceof BasePlayerImpl) {
                ((BasePlayerImpl) p).setPlayerViewListener(sizeChangeListener);
            }
            // Not forced, so the controller appears only in the cases maybeShowController treats
            // as indefinite.
            maybeShowController(false);
        } else {
            hideController();
        }
    }

    /**
     * Prepares the surface for a screen switch, pauses playback and captures the current frame.
     */
    public void onPause() {
        // The texture listener must be swapped before pausing and capturing so that a following
        // detach keeps the texture; mPlayer must be set.
        beginSwitchScreen();
        mPlayer.pause();
        // Runs after pause, so the captured bitmap is the paused frame.
        capturePlayer();
    }

    /**
     * begin switch screen
     */
    public void beginSwitchScreen() {
        LogEx.i(TAG, "call beginSwitchScreen");
        // Applies only to the Exo player type with a CompatTextureView; otherwise nothing is
        // prepared.
        if (this.mPlayer.getPlayerType() == Constants.PlayerType.EXO_PLAYER) {
            if (surfaceView instanceof CompatTextureView) {
                // Without an available texture there is nothing to save, so the listener is left
                // unchanged.
                if (!((CompatTextureView) (surfaceView)).isAvailable()) {
                    LogEx.i(TAG, "the surfacetexture is null, so refuse to execute in beginSwitchScreen");
                    return;
                }
                needSaveSurfaceTexture = true;
                // The current listener is kept so onSurfaceTextureAvailable can restore it after
                // the swap.
                mOriginalExoSurfaceTextureListener = ((CompatTextureView) (surfaceView)).getSurfaceTextureListener();
                ((CompatTextureView) (surfaceView)).setSurfaceTextureListener(surfaceTextureListener);
                ((CompatTextureView) (surfaceView)).setNeedChangeScreen(true);
            }
        }
    }

    /**
     * Shows the playback controls. If {@link #getUseController()} is false or the player is
     * uninitialized this method does nothing.
     */
    public void showController() {
        if (useController) {
            maybeShowController(true);
        }
    }

    /**
     * Hides the playback controls. Does nothing if there is no controller view.
     */
    public void hideController() {
        if (controlView != null) {
            controlView.hide();
        }
    }


    /**
     * All unbinding, including removing the playback listener, happens only when a controller view
     * exists.
     */
    public void unbindPlayer() {
        if (controlView != null) {
            controlView.hide();
            controlView.setPlayer(null);
            if (mPlayer != null) {
                mPlayer.removePlayListener(playbackListener);
            }
            mPlayer = null;
        }
    }


    public void maybeShowController(boolean isForced) {
        // Does nothing when the controller is disabled or no player is bound.
        if (!useController || mPlayer == null)  {
            return;
        }
        Constants.PlayerState curPlayState = mPlayer.getCurrentPlayState();
        boolean wasShowingIndefinitely = controlView.isVisible()
                && controlView.getShowTimeoutMs() <= 0;
        // Idle, completed, or not set to play when ready counts as a state in which to show; for
        // example, when playing with play-when-ready true and the controller hidden, a non-forced
        // call shows nothing.
        boolean shouldShowIndefinitely = curPlayState == Constants.PlayerState.IDLE
                || curPlayState == Constants.PlayerState.PLAYBACK_COMPLETED || !mPlayer.getPlayWhenReady();
        // The configured timeout is applied on every call, whether or not the controller is then
        // shown.
        controlView.setShowTimeoutMs(controllerShowTimeoutMs);
        if (isForced || shouldShowIndefinitely || wasShowingIndefinitely) {
            controlView.show();
        }
    }

    private static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    /**
     * Sets the {@link PlayerControlView.ControllerListener} for this View
     *
     * @param controllerListener The controller listener
     */
    public void setControllerListener(PlayerControlView.ControllerListener controllerListener) {
        // Forwards straight to controlView, so a controller must exist.
        controlView.setControllerListener(controllerListener);
    }
}
