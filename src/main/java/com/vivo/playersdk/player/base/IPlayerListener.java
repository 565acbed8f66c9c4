/*
 * Multi-subscriber player events, which BasePlayerImpl posts to the main thread: state, commands,
 * video size, buffering percent and speed, errors, track changes and release.
 */
package com.vivo.playersdk.player.base;

import com.vivo.playersdk.common.Constants;

import java.util.Map;

public interface IPlayerListener {
    void onStateChanged(Constants.PlayerState state);

    void onCmd(Constants.PlayCMD playerCmd);

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void onBufferingUpdate(int percent);

    void onError(int errorCode, String errorMsg, Map<String, Object> extra);

    void onTrackChanged(int trackIndex);

    void onReleased();
    void onBufferingSpeedUpdate(long speedPerSecond);
}
