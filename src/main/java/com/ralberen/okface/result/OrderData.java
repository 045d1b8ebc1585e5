/*
 * Carries two ints, count and nopay, plus a list of OrderEntity under orderall. The class never
 * computes either number from the list, so the three values are only as consistent as the caller
 * makes them.
 */
package com.ralberen.okface.result;

import com.ralberen.okface.entity.OrderEntity;

import java.util.List;

public class OrderData {
    private int count;
    private int nopay;
    private List<OrderEntity> orderall;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNopay() {
        return nopay;
    }

    public void setNopay(int nopay) {
        this.nopay = nopay;
    }

    public List<OrderEntity> getOrderall() {
        return orderall;
    }

    public void setOrderall(List<OrderEntity> orderall) {
        this.orderall = orderall;
    }
}
