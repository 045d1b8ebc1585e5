/*
 * Holds only an id string, null until setId is called.
 */
package com.ralberen.okface.entity;

/**
 * A credit exchange item.
 */
public class ExchangeEntity {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
