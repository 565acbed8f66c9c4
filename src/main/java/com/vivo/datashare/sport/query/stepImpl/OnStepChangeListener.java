package com.vivo.datashare.sport.query.stepImpl;

/**
 * 注册接收步数变化的接口
 */
public interface OnStepChangeListener {
    /**
     * 当天的总步数变化
     */
    void onTodayStepChange(int step);
}
