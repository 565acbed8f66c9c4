package com.vivo.datashare.sport.query;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.vivo.datashare.permission.ErrorCode;
import com.vivo.datashare.sport.query.stepImpl.IStepProvider;

import java.util.ArrayList;

/**
 * Reads the step data of the assistant app (Constants.PERMISSION_PACKAGE_NAME) through its step
 * provider Constants.URL_STEP. The query is a QueryStepBean json passed as the selection; each row
 * of the answer holds COL_RETCODE, STEP_COL_NAME and COL_DATE. Safe to call off the main thread.
 */
public class StepQueryManager implements IStepProvider<StepsResultBean> {
    private static final String TAG = "StepQueryManager";
    /**
     * Its package name is used as the appId when none is given.
     */
    private Context mContext;

    public StepQueryManager(Context context) {
        mContext = context;
    }

    @Override
    public int queryTodayStep() {
        return queryTodayStep(mContext.getPackageName());
    }

    /**
     * Today's step count, or a negative ErrorCode.
     */
    @Override
    public int queryTodayStep(String appId) {
        // query never returns null and stepBeans is never null, so the length can be read without
        // a check.
        StepsResultBean result = query(QueryType.QUERY_TODAY_STEP, appId);
        if (result.retCode != ErrorCode.ERROR_NO_ERROR) {
            return result.retCode;
        }
        // A successful answer with no rows still reaches the caller as an error code.
        if (result.stepBeans.length == 0) {
            return ErrorCode.ERROR_NO_TODAY_STEP;
        }
        // Only the first row is read as today's count; any further rows are ignored.
        return result.stepBeans[0].getStep();
    }

    @Override
    public StepsResultBean getLastWeekSteps() {
        return getLastWeekSteps(mContext.getPackageName());
    }

    /**
     * The steps of the last week by date; retCode is a negative ErrorCode when they can't be read.
     */
    @Override
    public StepsResultBean getLastWeekSteps(String appId) {
        // On failure stepBeans is an empty array, not null.
        return query(QueryType.QUERY_DAYS_STEP, appId);
    }

    /**
     * The assistant supports the step query when its application meta-data holds
     * TAG_SUPPORT_STEP_QUERY = true; a missing assistant app does not support it.
     */
    @Override
    public boolean isSupportVersion() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    com.vivo.datashare.permission.Constants.PERMISSION_PACKAGE_NAME, PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; a missing key reads as false.
            return info.metaData != null && info.metaData.getBoolean(Constants.TAG_SUPPORT_STEP_QUERY, false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isSupportVersion: no assistant app");
            return false;
        }
    }

    /**
     * The assistant switch is the Settings.System int SETTING_ASSISTANT_SWITCH; STATUS_SWITCH_CLOSE, or
     * no value at all, means it is closed.
     */
    @Override
    public boolean isAssistantEnable() {
        // Any stored value other than STATUS_SWITCH_CLOSE counts as enabled.
        return Settings.System.getInt(mContext.getContentResolver(), Constants.SETTING_ASSISTANT_SWITCH,
                Constants.STATUS_SWITCH_CLOSE) != Constants.STATUS_SWITCH_CLOSE;
    }

    /**
     * The version is checked before the switch, so an unsupported assistant reports
     * ERROR_VERSION_NOT_SUPPORT even with the switch closed. Both checks run on every query.
     */
    private StepsResultBean query(int queryType, String appId) {
        StepsResultBean result = new StepsResultBean();
        result.stepBeans = new StepBean[0];
        if (!isSupportVersion()) {
            result.retCode = ErrorCode.ERROR_VERSION_NOT_SUPPORT;
            return result;
        }
        if (!isAssistantEnable()) {
            result.retCode = ErrorCode.ERROR_JOVI_SWITCH_CLOSE;
            return result;
        }
        QueryStepBean queryBean = new QueryStepBean();
        queryBean.queryType = queryType;
        queryBean.appId = appId;
        // This stays the result when the provider gives back a null cursor.
        result.retCode = ErrorCode.ERROR_UNKNOWN;
        ArrayList<StepBean> steps = new ArrayList<>();
        // try-with-resources closes the cursor on every path, the early returns included; a null
        // cursor is not closed.
        try (Cursor cursor = mContext.getContentResolver().query(Uri.parse(Constants.URL_STEP), null,
                queryBean.toString(), null, null)) {
            if (cursor == null) {
                Log.e(TAG, "query: no step provider");
                return result;
            }
            // Set before the loop, so an empty cursor counts as success with no steps.
            result.retCode = ErrorCode.ERROR_NO_ERROR;
            while (cursor.moveToNext()) {
                // A missing column throws here and ends in the catch with ERROR_UNKNOWN.
                int retCode = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.COL_RETCODE));
                // The first failing row wins; rows read before it are dropped and stepBeans stays
                // empty.
                if (retCode != ErrorCode.ERROR_NO_ERROR) {
                    result.retCode = retCode;
                    return result;
                }
                steps.add(new StepBean(cursor.getInt(cursor.getColumnIndexOrThrow(Constants.STEP_COL_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(Constants.COL_DATE))));
            }
        } catch (Exception e) {
            Log.e(TAG, "query failed", e);
            result.retCode = ErrorCode.ERROR_UNKNOWN;
            return result;
        }
        // Reached only after every row was read without error.
        result.stepBeans = steps.toArray(new StepBean[0]);
        Log.d(TAG, "query " + queryBean + ": " + result);
        return result;
    }
}
