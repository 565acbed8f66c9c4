/*
 * Contract a step-data supplier implements: today's step count and last-week data, each with and
 * without an app id, plus version-support and availability checks.
 */
package com.vivo.datashare.sport.query.stepImpl;

/**
 * 供应商需要实现的接口
 */
public interface IStepProvider<T> {

    /**
     * 今天的总步数
     */
    int queryTodayStep();


    int queryTodayStep(String appId);

    /**
     * 最近一周的步数
     */
    T getLastWeekSteps();

    T getLastWeekSteps(String appId);

    /**
     * 该助手版本是否支持
     */
    boolean isSupportVersion();

    /**
     * 该助手能否接入
     */
    boolean isAssistantEnable();
}
