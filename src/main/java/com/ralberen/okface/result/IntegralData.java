/*
 * One page of credit history: increase and reduce totals as text, a page count and the
 * IntegralEntity rows of this page.
 */
package com.ralberen.okface.result;

import java.util.List;

/**
 * One page of credit history with the totals.
 */
public class IntegralData {

    private String increase;
    private String reduce;
    /**
     * pagetotal is an int defaulting to 0, so a missing count reads as zero pages.
     */
    private int pagetotal;
    /**
     * The list is stored and returned as is, with no copy.
     */
    private List<com.ralberen.okface.entity.IntegralEntity> list;

    public String getIncrease() {
        return increase;
    }

    public void setIncrease(String increase) {
        this.increase = increase;
    }

    public String getReduce() {
        return reduce;
    }

    public void setReduce(String reduce) {
        this.reduce = reduce;
    }

    public int getPagetotal() {
        return pagetotal;
    }

    public void setPagetotal(int pagetotal) {
        this.pagetotal = pagetotal;
    }

    public List<com.ralberen.okface.entity.IntegralEntity> getList() {
        return list;
    }

    public void setList(List<com.ralberen.okface.entity.IntegralEntity> list) {
        this.list = list;
    }
}
