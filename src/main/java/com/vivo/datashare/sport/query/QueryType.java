package com.vivo.datashare.sport.query;

/**
 * query type
 *
 */
public class QueryType {
    /**
     * today step
     */
    public static final int QUERY_TODAY_STEP = 0;

    /**
     * days step
     */
    public static final int QUERY_DAYS_STEP = 1;
}
