/*
 * Result of a step query: a return code plus the matching step beans.
 */
package com.vivo.datashare.sport.query;

/**
 * query result of step beans
 *
 */
public class StepsResultBean {
    /**
     * ret code
     */
    public int retCode;
    public StepBean[] stepBeans;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("retCode =").append(retCode);
        if (stepBeans != null) {
            for (int i = 0; i < stepBeans.length; i++) {
                // Entries are joined with no separator; for example, code 0 with beans d1/5 and
                // d2/7 gives retCode =0d1---step:5d2---step:7.
                builder.append(stepBeans[i].getDate()).append("---step:").append(stepBeans[i].getStep());
            }
        }
        return builder.toString();
    }
}
