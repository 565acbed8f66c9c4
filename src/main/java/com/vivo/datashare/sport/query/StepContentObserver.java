/*
 * Content observer that, on each provider change, posts a runnable to the given handler. The
 * runnable asks its own StepQueryManager for today's step count and passes the result to the
 * listener. StepObserver sets the listener through setCallBack, which also posts one query right
 * away, and then registers this observer. unRegisterCallBack drops pending runs and clears the
 * listener.
 */
package com.vivo.datashare.sport.query;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.vivo.datashare.sport.query.stepImpl.OnStepChangeListener;

class StepContentObserver extends ContentObserver {
    private Context mContext;
    private Handler mHandler;
    private OnStepChangeListener mOnStepChangeListener = null;
    private StepQueryManager mStepQueryManager;
    private Runnable mStepChangeRunnable;

    public StepContentObserver(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
        mContext = context;
        mStepQueryManager = new StepQueryManager(context);
        mStepChangeRunnable = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it was posted, so a run
                // queued before unRegisterCallBack cleared the listener does nothing.
                if (mOnStepChangeListener != null && null != mStepQueryManager) {
                    int stepCount = mStepQueryManager.queryTodayStep();
                    mOnStepChangeListener.onTodayStepChange(stepCount);
                }
            }
        };
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        if (mHandler != null) {
            mHandler.post(mStepChangeRunnable);
        }
    }

    protected void setCallBack(OnStepChangeListener listener) {
        mOnStepChangeListener = listener;
        if (mOnStepChangeListener != null && mHandler != null) {
            mHandler.post(mStepChangeRunnable);
        }
    }

    public void unRegisterCallBack() {
        // removeCallbacks drops only runs that are still queued; a run already in progress still
        // completes.
        if (mHandler != null && mStepChangeRunnable != null) {
            mHandler.removeCallbacks(mStepChangeRunnable);
        }
        mOnStepChangeListener = null;
    }
}
