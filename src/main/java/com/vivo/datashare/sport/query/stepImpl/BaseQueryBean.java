/*
 * Plain holder pairing a query type code with an app id string.
 */
package com.vivo.datashare.sport.query.stepImpl;

public class BaseQueryBean {

    public int queryType;
    public String appId;

}
