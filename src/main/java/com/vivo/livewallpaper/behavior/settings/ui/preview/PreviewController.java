/*
 * Shows a still image for the chosen wallpaper item and then plays that item's video over it.
 * changePreview puts the image on two stacked preview views, bumps a session counter, clears
 * pending work and posts a delayed start. The main-thread handler then runs startVideoPlay. When
 * the player reports a ready state, the listener seeks to the start and begins polling
 * checkFirstFrame, which hides the stills once playback has advanced and schedules a message that
 * pauses and stops the player. resetSize keeps the video container sized to the computed viewport
 * whenever the view size changes.
 */
package com.vivo.livewallpaper.behavior.settings.ui.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.vivo.livewallpaper.behavior.R;
import com.vivo.livewallpaper.behavior.data.FlowerDataAdapter;
import com.vivo.livewallpaper.behavior.settings.BehaviorUtils;
import com.vivo.livewallpaper.behavior.settings.WallpaperProviderUtils;
import com.vivo.livewallpaper.behavior.settings.ui.BehaviorPreviewAnimView;
import com.vivo.livewallpaper.behavior.util.Logger;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;
import com.vivo.playersdk.ui.VivoPlayerView;

import java.util.Map;

public final class PreviewController {
  /**
   * Message codes dispatched by the handler below, one per step of the preview cycle.
   */
  private static final int MSG_CHANGE_PREVIEW = 1001;
  private static final int MSG_CHECK_FIRST_FRAME_PLAY = 1004;
  private static final int MSG_CHECK_PLAY_STOP = 1002;

  /**
   * Delays are in milliseconds: 500 between showing a new still and starting its video.
   */
  private static final int SWITCH_BEHAVIOR_VIDEO_DELAY = 500;
  /**
   * Time from the first-frame check to the stop is 12500 ms when the current item id is 8 and 8900
   * ms for every other id.
   */
  private static final int SWITCH_BEHAVIOR_VIDEO_DELAY_OF_SNOW = 8900;
  private static final int SWITCH_BEHAVIOR_VIDEO_DELAY_OF_SUMMER = 12500;

  /**
   * Must be set before resetSize, startVideoPlay or changePreview runs, since each of them
   * dereferences it without a null check.
   */
  public Activity activity;

  public ViewGroup container;

  public PlayerParams playerParams;

  public UnitedPlayer player;

  public VivoPlayerView videoView;

  /**
   * The view on top showing the selected image; changePreview swaps it with nextPreview when it
   * animates.
   */
  public BehaviorPreviewAnimView currentPreview;

  public BehaviorPreviewAnimView nextPreview;
  public PlayerListener playerListener = new PlayerListener();
  /**
   * Id of the item last accepted by changePreview; checkFirstFrame reads it to choose the stop
   * delay.
   */
  int currentId = 1;
  public int videoId = -1;
  // The bundled video that the player is handed before any item is chosen
  public int videoResId = R.raw.preview_video;
  /**
   * Runs on the main looper, so every step runs on the UI thread in order with view updates;
   * changePreview's removeCallbacksAndMessages(null) cancels whichever step is still pending.
   */
  public Handler handler = new Handler(Looper.getMainLooper()) {
    public final void handleMessage(Message message) {
      int what = message.what;
      if (what != MSG_CHANGE_PREVIEW) {
        if (what != MSG_CHECK_PLAY_STOP) {
          if (what == MSG_CHECK_FIRST_FRAME_PLAY) {
            PreviewController.this.checkFirstFrame();
          }
        } else {
          PreviewController.this.checkVideoPlayStop();
        }
      } else {
        PreviewController.this.startVideoPlay();
      }

    }
  };
  FlowerDataAdapter previewManager;
  FlowerDataAdapter.FlowerItem playItem;
  public int viewWidth;
  public int viewHeight;
  public View.OnLayoutChangeListener layoutChangeListener;
  /**
   * Wall-clock start of the last startVideoPlay, used only for the elapsed time in
   * onStateChanged's log.
   */
  long lastPlayStartTime = 0L;
  /**
   * The running fade, kept so the next fadeInPreview can end it first.
   */
  public AnimatorSet animatorSet = null;
  /**
   * Incremented on each accepted changePreview and copied into the listener by startVideoPlay, so
   * state callbacks from an earlier start no longer match.
   */
  int sessionId = 0;

  public PreviewController() {
    previewManager = FlowerDataAdapter.getInstance();
    // Initial size that resetSize uses until a layout callback reports a different one.
    viewWidth = 2376;
    viewHeight = 1080;
    layoutChangeListener = new View.OnLayoutChangeListener() {
      public final void onLayoutChange(View view, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        Logger.logDebug("BehaviorVideoPreview", "[onLayoutChange] [" + width + ", " + height + "]");
        // resetSize sets layout params, which requests another layout; comparing first keeps
        // repeat callbacks with an unchanged size from redoing the work.
        if (PreviewController.this.viewWidth != width || PreviewController.this.viewHeight != height) {
          PreviewController.this.viewWidth = width;
          PreviewController.this.viewHeight = height;
          PreviewController.this.resetSize();
        }

      }
    };
  }

  /**
   * Logs and returns unless playItem, player and videoView are all set. It resets the listener's
   * session and seek flag before handing the item to FlowerDataAdapter.playVideo, so the first
   * ready state of this start triggers the seek.
   */
  public final void startVideoPlay() {
    if (this.playItem == null) {
      Logger.logError("BehaviorVideoPreview", "[startVideoPlay] playItem is null");
    } else if (this.player != null && this.videoView != null) {
      this.lastPlayStartTime = System.currentTimeMillis();
      // 1.5x is applied here and again after the seek in onStateChanged.
      this.player.setSpeed(1.5F);
      this.player.setPlayWhenReady(true);
      this.videoView.setUseController(false);
      Logger.logDebug("BehaviorVideoPreview", "start play preview video:" + this.videoId);
      PlayerListener listener = this.playerListener;
      listener.sessionId = this.sessionId;
      listener.hasSeeked = false;
      FlowerDataAdapter.playVideo(this.activity.getApplicationContext(), this.player,
          this.playItem);
    } else {
      Logger.logError("BehaviorVideoPreview", "video view is null");
    }
  }

  /**
   * Polls every 10 ms until the position exceeds 24, assuming player is non-null. For example,
   * position 0 reposts the check. A later reading of 40 hides both stills and schedules the stop
   * 8900 ms later, or 12500 ms for item 8.
   */
  public final void checkFirstFrame() {
    Logger.logDebug("BehaviorVideoPreview", "[checkFirstFrame] " + this.player.getCurrentPosition());
    // Once playback has moved past the start, hide the still previews and schedule the stop
    if (this.player.getCurrentPosition() > 24L) {
      this.currentPreview.setVisibility(View.GONE);
      this.nextPreview.setVisibility(View.GONE);
      if (this.currentId == 8) {
        this.handler.sendEmptyMessageDelayed(
            MSG_CHECK_PLAY_STOP, SWITCH_BEHAVIOR_VIDEO_DELAY_OF_SUMMER);
      } else {
        this.handler.sendEmptyMessageDelayed(
            MSG_CHECK_PLAY_STOP, SWITCH_BEHAVIOR_VIDEO_DELAY_OF_SNOW);
      }
    } else {
      this.handler.sendEmptyMessageDelayed(MSG_CHECK_FIRST_FRAME_PLAY, 10L);
    }
  }

  /**
   * Pauses, then stops. The player object is not released, so the next startVideoPlay uses it
   * again.
   */
  public final void checkVideoPlayStop() {
    if (this.player != null) {
      Logger.logDebug("BehaviorVideoPreview",
          "[checkVideoPlayStop]" + this.player.getCurrentPosition());
      this.player.pause();
      this.player.stop();
    }
  }

  /**
   * Listeners are removed before end() so the old set's end callbacks do not run. The new set
   * fades currentPreview's alpha from 0 to 1 over 400 ms.
   */
  private void fadeInPreview() {
    AnimatorSet previous = this.animatorSet;
    if (previous != null) {
      previous.removeAllListeners();
      this.animatorSet.end();
    }

    ObjectAnimator animator =
        ObjectAnimator.ofFloat(this.currentPreview, "alpha", new float[] {0.0F, 1.0F});
    this.animatorSet = new AnimatorSet();
    this.animatorSet.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.6F, 1.0F));
    this.animatorSet.play(animator);
    this.animatorSet.setDuration(400L);
    this.animatorSet.start();
    this.animatorSet.addListener(new AnimatorListenerAdapter() {
      public final void onAnimationEnd(Animator animation, boolean isReverse) {
      }
    });
  }

  /**
   * Requires activity to be set and video_container's layout params to be
   * RelativeLayout.LayoutParams; any other type throws ClassCastException at the cast.
   */
  public final void resetSize() {
    RectF rect = new RectF();
    float width = (float) this.viewWidth;
    float height = (float) this.viewHeight;
    Logger.logDebug("BehaviorVideoPreview", "[resetSize] [" + width + ", " + height + "]");
    this.activity.getApplicationContext();
    if (BehaviorUtils.calcScreenViewport(width, height, rect)) {
      Logger.logDebug("BehaviorVideoPreview",
          "[resetSize] [" + rect.left + ", " + rect.top + ", " + rect.width() + ", " + rect.height()
              + "]");

      FrameLayout layout = (FrameLayout) this.activity.findViewById(R.id.video_container);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
      // Negative margins of half the excess centre an oversized container. For example, a view
      // 1080 wide with a viewport 1200 wide gives an offset of 60 and margins of -60, so the
      // container extends 60 past each side; the int cast truncates 60.5 to 60.
      float verticalOffset = (rect.height() - height) / 2.0F;
      float horizontalOffset = (rect.width() - width) / 2.0F;
      layoutParams.bottomMargin = layoutParams.topMargin = -((int) verticalOffset);
      layoutParams.rightMargin = layoutParams.leftMargin = -((int) horizontalOffset);
      layout.setLayoutParams(layoutParams);
    } else {
      // When calcScreenViewport returns false, all margins go back to 0 so the container fills its
      // slot exactly.
      FrameLayout layout = (FrameLayout) this.activity.findViewById(R.id.video_container);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
      layoutParams.topMargin = 0;
      layoutParams.bottomMargin = 0;
      layoutParams.leftMargin = 0;
      layoutParams.rightMargin = 0;
      layout.setLayoutParams(layoutParams);
    }

  }

  /**
   * Hands the bundled video to the player without starting it, and crops the video area to the
   * screen size set before the first layout.
   */
  public final void preparePlayer() {
    this.player.setPlayerParams(this.playerParams);
    this.resetSize();
  }

  /**
   * The still is shown at once and the video starts 500 ms later through the handler. Rapid calls
   * restart that wait, because each accepted call clears pending messages.
   */
  public final void changePreview(int innerId, boolean animate) {
    long startTime = SystemClock.elapsedRealtime();
    // An innerId of 0 means use the sub wallpaper's id when the applied id is 0, otherwise
    // the first item; a query result below 0 is rejected just after this block.
    if (innerId == 0) {
      int appliedId = WallpaperProviderUtils.getAppliedWallpaperId(this.activity.getApplicationContext(),
          "com.vivo.livewallpaper.behavior.settings.BehaviorProvider");
      if (appliedId == 0) {
        innerId = WallpaperProviderUtils.getSubWallpaperId(this.activity.getApplicationContext(),
            "com.vivo.livewallpaper.behavior.settings.BehaviorProvider");
      } else {
        Logger.logDebug("BehaviorVideoPreview", "[checkChangePreview] innerId is " + appliedId);
        innerId = this.previewManager.getFirstItemId();
      }
    }

    // Rejected ids and missing items only log, leaving images, session, playItem and any pending
    // messages as they were.
    if (innerId < 0) {
      Logger.logError("BehaviorVideoPreview", "[checkChangePreview]: innerId < 0");
    } else {
      FlowerDataAdapter.FlowerItem item = this.previewManager.getItem(innerId);
      if (item == null) {
        Logger.logError("BehaviorVideoPreview", "[checkChangePreview]: item is null");
      } else {
        BehaviorPreviewAnimView previous;
        Bitmap bitmap;
        // The swap makes the hidden view the new top view, which fades in over the previous image
        // still visible beneath it.
        if (animate) {
          previous = this.currentPreview;
          this.currentPreview = this.nextPreview;
          this.nextPreview = previous;
          bitmap = this.previewManager.loadBitmap(item.iconPath);
          this.currentPreview.setBackground(new BitmapDrawable(bitmap));
          this.currentPreview.setVisibility(View.VISIBLE);
          this.currentPreview.bringToFront();
          this.fadeInPreview();
        } else {
          // Without animation both views get the image (loaded twice), so whichever view is on top
          // after a later swap already shows it.
          bitmap = this.previewManager.loadBitmap(item.iconPath);
          this.currentPreview.setBackground(new BitmapDrawable(bitmap));
          this.currentPreview.setVisibility(View.VISIBLE);
          bitmap = this.previewManager.loadBitmap(item.iconPath);
          this.nextPreview.setBackground(new BitmapDrawable(bitmap));
          this.nextPreview.setVisibility(View.VISIBLE);
        }

        Logger.logDebug("BehaviorVideoPreview",
            "reset preview image time: " + (SystemClock.elapsedRealtime() - startTime));
        // The session bump and the message clear happen before the new start is posted, so
        // callbacks and polls belonging to the previous item are dropped.
        ++this.sessionId;
        this.handler.removeCallbacksAndMessages(null);
        this.currentId = innerId;
        this.playItem = item;
        this.handler.sendEmptyMessageDelayed(MSG_CHANGE_PREVIEW, SWITCH_BEHAVIOR_VIDEO_DELAY);
      }
    }

  }

  /**
   * One shared instance serves every start; only onStateChanged and onError do any work.
   */
  public final class PlayerListener implements IPlayerListener {
    boolean hasSeeked = false;
    /**
     * -1 never equals the controller's counter, which starts at 0 and only rises, so no state is
     * acted on before the first startVideoPlay.
     */
    int sessionId = -1;

    PlayerListener() {}

    public final void onBufferingSpeedUpdate(long speed) {}

    public final void onBufferingUpdate(int percent) {}

    public final void onCmd(com.vivo.playersdk.common.Constants.PlayCMD cmd) {}

    /**
     * Logs only the extras map, or "null"; errorCode and errorMessage are not logged.
     */
    public final void onError(int errorCode, String errorMessage, Map<String, Object> extras) {
      String details;
      if (extras != null) {
        details = extras.toString();
      } else {
        details = "null";
      }

      Logger.logInfo("BehaviorVideoPreview",
          new StringBuilder("IPlayerListener onError : ").append(details).toString());
    }

    public final void onReleased() {
    }

    public final void onStateChanged(Constants.PlayerState state) {
      Logger.logInfo("BehaviorVideoPreview", " onStateChanged playerState:" + state + ", time=" + (
          System.currentTimeMillis() - PreviewController.this.lastPlayStartTime));
      // Any of these three states may start the sequence. hasSeeked limits it to once per start,
      // however many of them are reported.
      if (Constants.PlayerState.BUFFERING_END.equals(state) || Constants.PlayerState.BEGIN_PLAY.equals(state)
          || Constants.PlayerState.PREPARED.equals(state)) {
        if (this.sessionId == PreviewController.this.sessionId && !this.hasSeeked) {
          PreviewController.this.player.seekTo(0L);
          PreviewController.this.player.setSpeed(1.5F);
          // Removing before sending keeps a single first-frame polling chain alive.
          PreviewController.this.handler.removeMessages(MSG_CHECK_FIRST_FRAME_PLAY);
          PreviewController.this.handler.sendEmptyMessage(MSG_CHECK_FIRST_FRAME_PLAY);
          this.hasSeeked = true;
        }
      }

    }

    public final void onTrackChanged(int trackType) {
    }

    public final void onVideoSizeChanged(int width, int height) {
    }
  }
}
