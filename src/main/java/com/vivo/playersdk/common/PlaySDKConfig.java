/*
 * Holds process-wide settings of the player library in one lazily created instance: the
 * application context, the enabled player types, a user agent, a redirect timeout defaulting to
 * 3000 and a SurfaceView flag. The context, type config and user agent read as null until init
 * runs.
 */
package com.vivo.playersdk.common;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

public class PlaySDKConfig {
  private static final String TAG = "PlaySDKConfig";
  private static PlaySDKConfig mPlayerSDKConfig;
  private Context mContext;
  private int mRedirectTimeOut;
  private String mUserAgent;
  private PlayerTypeConfig mPlayerTypeConfig;
  private static byte[] LOCK = new byte[0];
  private boolean mForceUseSurfaceView;

  private PlaySDKConfig() {
    this.mRedirectTimeOut = 3000;
    this.mForceUseSurfaceView = false;
  }

  /**
   * The null check runs inside LOCK, so concurrent first calls create one instance.
   */
  public static PlaySDKConfig getInstance() {
    synchronized (LOCK) {
      if (mPlayerSDKConfig == null) {
        mPlayerSDKConfig = new PlaySDKConfig();
      }
    }
    return mPlayerSDKConfig;
  }

  public Context getContext() {
    return this.mContext;
  }

  public PlayerTypeConfig getPlayerTypeConfig() {
    return this.mPlayerTypeConfig;
  }

  public int getRedirectTimeOut() {
    return this.mRedirectTimeOut;
  }

  public String getUserAgent() {
    return this.mUserAgent;
  }

  public void init(Context context) {
    this.init(context, new PlayerTypeConfig());
  }

  /**
   * Keeps the application context rather than the one passed in. The user agent is built only when
   * exoEnable is set; otherwise getUserAgent keeps returning null.
   */
  public void init(Context context, PlayerTypeConfig playerTypeConfig) {
    this.mContext = context.getApplicationContext();
    this.mPlayerTypeConfig = playerTypeConfig;
    SdkContext.init(context);
    if (playerTypeConfig.exoEnable) {
      this.mUserAgent = Util.getUserAgent(context, "PlaySDK");
      LogEx.i(TAG, "user agent:" + this.mUserAgent);
    }
  }

  public boolean isForceUseSurfaceView() {
    return this.mForceUseSurfaceView;
  }

  public void setForceUseSurfaceView(boolean forceUseSurfaceView) {
    this.mForceUseSurfaceView = forceUseSurfaceView;
  }

  public void setRedirectTimeOut(int redirectTimeOut) {
    this.mRedirectTimeOut = redirectTimeOut;
  }

  public static class PlayerTypeConfig {
    public boolean exoEnable;
    public boolean ijkEnable;

    public PlayerTypeConfig() {
      this.exoEnable = true;
      this.ijkEnable = false;
    }
  }
}
