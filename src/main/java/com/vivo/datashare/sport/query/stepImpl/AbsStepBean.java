package com.vivo.datashare.sport.query.stepImpl;

/**
 * 日期、步数的基类
 */
public abstract class AbsStepBean {

    /**
     * 返回日期
     */
    public abstract String getDate();

    /**
     * 步数
     */
    public abstract int getStep();

}
