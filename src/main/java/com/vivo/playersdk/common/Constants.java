/*
 * Shared values of the player library: report and timeout numbers, keys for parameter maps, and
 * enums for playback commands, player states and player types.
 */
package com.vivo.playersdk.common;

public class Constants {
  public static final int DEDAULT_REPORT_REQUEST_TIME_OUT = 3000;
  public static final int MEDIA_TRACK_INVALID = -1;
  public static final String PARAMS_ERROR_MSG = "error_msg";
  public static final String PARAMS_HEADER_FIELDS = "header_fields";
  public static final String PARAMS_IS_VIVO_ERROR_CODE = "is_vivo_error_code";
  public static final int REPORT_PALY_BEGIN_DELAY = 200;
  public static final String SDK_VERSION = "1.3.7.7";
  /**
   * Equals Long.MIN_VALUE + 1, a sentinel far outside any real time value.
   */
  public static final long TIME_UNSET = -9223372036854775807L;
  public static final String VIDEO_FORMAT_UNKNOWN = "unknown";

  public static enum PlayCMD {
    OPEN,
    START,
    PAUSE,
    STOP,
    SEEK;
  }

  /**
   * PreviewController reacts only to PREPARED, BEGIN_PLAY and BUFFERING_END.
   */
  public static enum PlayerState {
    ERROR,
    IDLE,
    END,
    INITIALIZED,
    PREPARING,
    PREPARED,
    BEGIN_PLAY,
    RENDER_STARTED,
    STARTED,
    PAUSED,
    PLAYBACK_COMPLETED,
    STOPPED,
    BUFFERING_START,
    BUFFERING_END;
  }

  public static enum PlayerType {
    MEDIA_PLAYER_ORI,
    MEDIA_PLAYER,
    EXO_PLAYER,
    IJK_PLAYER;
  }
}
