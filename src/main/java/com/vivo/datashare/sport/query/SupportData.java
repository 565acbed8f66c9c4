/*
 * Holds data-type code constants; STEP_DATA is the value zero.
 */
package com.vivo.datashare.sport.query;

public class SupportData {
    public static final int STEP_DATA = 0x00;
}
