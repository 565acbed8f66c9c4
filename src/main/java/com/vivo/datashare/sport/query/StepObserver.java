/*
 * Entry point for watching step changes. It wraps a StepContentObserver and registers it with the
 * content resolver on the step provider URI. registerStepChange sets the listener before
 * registering, so the first today-step query is already posted if registration then throws and the
 * method returns false. unRegisterStepChange unregisters the observer from the resolver and then
 * clears its callback.
 */
package com.vivo.datashare.sport.query;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.vivo.datashare.sport.query.stepImpl.IStepObserver;
import com.vivo.datashare.sport.query.stepImpl.OnStepChangeListener;

public class StepObserver implements IStepObserver {
    private static final String TAG = "StepObserver";
    private StepContentObserver mStepContentObserver;
    private Context mContext;

    public StepObserver(Context context, Handler handler) {
        mContext = context;
        mStepContentObserver = new StepContentObserver(context, handler);
    }

    @Override
    public boolean registerStepChange(OnStepChangeListener onStepChangeListener) {
        Log.d(TAG, "registerStepChange");
        if (mStepContentObserver == null) {
            Log.e(TAG, "registerStepChange fail, reason : has destory");
            return false;
        }
        mStepContentObserver.setCallBack(onStepChangeListener);
        try {
            // notifyForDescendants is false, so only notifications for exactly this URI reach
            // onChange, not those for its child paths.
            mContext.getContentResolver().registerContentObserver(Uri.parse(Constants.URL_STEP), false,
                    mStepContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void unRegisterStepChange() {
        Log.d(TAG, "unRegisterStepChange");
        if (mStepContentObserver != null) {
            if (mContext != null) {
                // The observer is detached from the resolver before its callback is cleared, so no
                // new onChange posts arrive once the listener is gone.
                mContext.getContentResolver().unregisterContentObserver(mStepContentObserver);
            }
            mStepContentObserver.unRegisterCallBack();
        }
    }
}
