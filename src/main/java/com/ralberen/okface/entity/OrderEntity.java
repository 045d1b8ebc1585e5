/*
 * Holds only an order id string, null until set.
 */
package com.ralberen.okface.entity;

/**
 * One order.
 */
public class OrderEntity {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
