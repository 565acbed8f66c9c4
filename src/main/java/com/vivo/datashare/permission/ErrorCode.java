package com.vivo.datashare.permission;

/**
 * All codes except ERROR_NO_ERROR are negative, so callers can test success with a non-negative
 * check.
 */
public class ErrorCode {

    /**
     * Unknown error
     */
    public static final int ERROR_UNKNOWN                         = -1;

    /**
     * Today steps were returned successfully
     */
    public static final int ERROR_NO_ERROR                        = 0;

    /**
     * The operating system version is too low
     */
    public static final int ERROR_VERSION_NOT_SUPPORT             = -2;

    /**
     * The user manually turned off application authorization
     */
    public static final int ERROR_JOVI_SWITCH_CLOSE               = -3;

    /**
     * Background move permission turned off
     */
    public static final int ERROR_JOVI_SPORT_SERVICE_CLOSE        = -4;


    /**
     * Background move service not initialized
     */
    public static final int ERROR_JOVI_SPORT_SERVICE_NOT_INIT     = -5;


    /**
     * Application not initialized successfully
     */
    public static final int ERROR_JOVI_APPLICATION_NOT_INIT       = -6;

    /**
     * The application does not have the permission to read step data
     * (to solve this problem, you can call Jovi requestJoviPermission interface)
     */
    public static final int ERROR_JOVI_PERMISSION_NOT_AUTHORIZATION = -7;

    /**
     * The user's step data has not been collected by the background move
     */
    public static final int ERROR_NO_TODAY_STEP                   = -8;
}
