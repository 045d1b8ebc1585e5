package com.chat.kit.msg.model;

/**
 * ClassName QueryDirectionEnum:[查询方向]
 */
public enum QueryDirectionEnum {
    /**
     * 查询旧
     */
    QUERY_OLD,
    /**
     * 查询新
     */
    QUERY_NEW
}
