package com.ralberen.okface.entity;

/**
 * One credit history row.
 */
public class IntegralEntity {

}
