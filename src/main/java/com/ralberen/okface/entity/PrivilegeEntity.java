package com.ralberen.okface.entity;

/**
 * A privilege.
 */
public class PrivilegeEntity {

}
