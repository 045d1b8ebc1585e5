/*
 * Pairs an int pagetotal with a list of ExchangeEntity. pagetotal is 0 and the list is null until
 * their setters run, and neither is checked against the other.
 */
package com.ralberen.okface.result;

import com.ralberen.okface.entity.ExchangeEntity;

import java.util.List;

public class ExchangeData {
    private int pagetotal;
    private List<ExchangeEntity> list;

    public int getPagetotal() {
        return pagetotal;
    }

    public void setPagetotal(int pagetotal) {
        this.pagetotal = pagetotal;
    }

    public List<ExchangeEntity> getList() {
        return list;
    }

    public void setList(List<ExchangeEntity> list) {
        this.list = list;
    }
}
