/*
 * Compile-time constant key strings, inlined into every class that uses them.
 */
package com.ralberen.cache;

/**
 * cache的键值
 */
public class ExtraKeys {

    public static final String NUM_ID = "numId";
    public static final String SELECT_DATE_NUM = "selectDateNum";
}
