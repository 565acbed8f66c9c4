package com.vivo.assistant.step;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import com.vivo.datashare.permission.ErrorCode;
import com.vivo.datashare.sport.query.Constants;
import com.vivo.datashare.sport.query.QueryType;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the assistant app's (com.vivo.assistant) step provider, authority of
 * Constants.URL_STEP, registered with Robolectric by the tests. It answers a QueryStepBean json
 * selection from its own table of dated step counts ("yyyy-MM-dd") with rows of ret_code,
 * step_count and step_date, and keeps the assistant's state: the switch (the Settings.System value
 * SETTING_ASSISTANT_SWITCH), the apps allowed to read steps and the sport service. The support
 * flag is the assistant package's meta-data, registered with the package manager.
 */
public class StepProvider extends ContentProvider {
    private final TreeMap<String, Integer> mSteps = new TreeMap<>();
    private final Set<String> mAllowedApps = new HashSet<>();
    private boolean mSportServiceOpen = true;

    @Override
    public boolean onCreate() {
        setSwitch(true);
        return true;
    }

    /**
     * Records the steps of a day and tells the observers of the step uri.
     */
    public void putSteps(String date, int steps) {
        mSteps.put(date, steps);
        getContext().getContentResolver().notifyChange(Uri.parse(Constants.URL_STEP), null);
    }

    public void setSwitch(boolean open) {
        Settings.System.putInt(getContext().getContentResolver(), Constants.SETTING_ASSISTANT_SWITCH,
                open ? 1 : Constants.STATUS_SWITCH_CLOSE);
    }

    public void setPermission(String appId, boolean allowed) {
        if (allowed) {
            mAllowedApps.add(appId);
        } else {
            mAllowedApps.remove(appId);
        }
    }

    public void setSportService(boolean open) {
        mSportServiceOpen = open;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(
                new String[] {Constants.COL_RETCODE, Constants.STEP_COL_NAME, Constants.COL_DATE});
        JSONObject request;
        try {
            request = new JSONObject(selection);
        } catch (JSONException e) {
            cursor.addRow(new Object[] {ErrorCode.ERROR_UNKNOWN, 0, null});
            return cursor;
        }
        LocalDate today = LocalDate.now();
        if (!mAllowedApps.contains(request.optString("appId"))) {
            cursor.addRow(new Object[] {ErrorCode.ERROR_JOVI_PERMISSION_NOT_AUTHORIZATION, 0, null});
        } else if (!mSportServiceOpen) {
            cursor.addRow(new Object[] {ErrorCode.ERROR_JOVI_SPORT_SERVICE_CLOSE, 0, null});
        } else if (request.optInt("queryType") == QueryType.QUERY_TODAY_STEP) {
            Integer steps = mSteps.get(today.toString());
            if (steps == null) {
                cursor.addRow(new Object[] {ErrorCode.ERROR_NO_TODAY_STEP, 0, null});
            } else {
                cursor.addRow(new Object[] {ErrorCode.ERROR_NO_ERROR, steps, today.toString()});
            }
        } else {
            // The last week: today and the six days before it.
            for (Map.Entry<String, Integer> day : mSteps.subMap(today.minusDays(6).toString(), true,
                    today.toString(), true).entrySet()) {
                cursor.addRow(new Object[] {ErrorCode.ERROR_NO_ERROR, day.getValue(), day.getKey()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
