/*
 * Contract for starting and stopping delivery of step-change callbacks to a listener.
 */
package com.vivo.datashare.sport.query.stepImpl;

public interface IStepObserver {
    /**
     * 注册监听步数变化的接口
     */
    boolean registerStepChange(OnStepChangeListener listener);

    /**
     * 取消注册步数变化的接口
     */
    void unRegisterStepChange();

}
