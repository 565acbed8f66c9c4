/*
 * Query request holding the inherited queryType and appId, which toString writes out as a
 * JSON-like object.
 */
package com.vivo.datashare.sport.query;

import com.vivo.datashare.sport.query.stepImpl.BaseQueryBean;

public class QueryStepBean extends BaseQueryBean {
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"queryType\":").append(queryType);
        // appId is wrapped in quotes but queryType is not; a null appId prints as the text null
        // inside the quotes.
        builder.append(", \"appId\":").append("\"").append(appId).append("\"");
        builder.append("}");
        return builder.toString();
    }
}
