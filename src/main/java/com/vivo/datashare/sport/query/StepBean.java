/*
 * Step count and date that are fixed at construction, plus an init step time that can be set
 * later.
 */
package com.vivo.datashare.sport.query;

import com.vivo.datashare.sport.query.stepImpl.AbsStepBean;

/**
 * step data bean
 */
public class StepBean extends AbsStepBean {
    private int mStep = 0;
    private String mDate;
    private long mInitStepTime;

    public StepBean(int step, String date) {
        mStep = step;
        mDate = date;
        // Stays -1 until setInitStepTime is called.
        mInitStepTime = -1;
    }

    @Override
    public int getStep() {
        return mStep;
    }

    @Override
    public String getDate() {
        return mDate;
    }

    public void setInitStepTime(long initTime) {
        mInitStepTime = initTime;
    }

    public long getInitStepTime() {
        return mInitStepTime;
    }

    @Override
    public String toString() {
        // Leaves out the init step time; for example, step 5 with date d gives date=d,step=5.
        return "date=" + mDate + ",step=" + mStep;
    }
}
