/*
 * Provides static helpers over a list of ResItems, each holding a name, a list of entries and a
 * talktime string. inFiveMinutes checks whether any item's talktime is within five minutes of now.
 * buildUrlList pairs every name with each of its entries through StringCompat.string, and
 * buildFiveUrlList does the same only for items that pass the five-minute test.
 */
package com.ralberen.remote.entity;

import com.ralberen.kernel.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.util.StringCompat;

public class ResItems {
    private String name;
    private List<String> item;
    private String talktime;

    public static boolean inFiveMinutes(final List< ResItems> entity) {
        if (entity == null || entity.isEmpty()) return Boolean.FALSE;
        for (final ResItems res: entity) {
            // Converts talktime via DataUtil.foramtPHPTime and compares it to
            // System.currentTimeMillis(). The window is 300000 ms on either side, so a time 4
            // minutes in the future also counts.
            if (Math.abs(DataUtil.foramtPHPTime(res.talktime) - System.currentTimeMillis()) <= 5 * 60 * 1000L) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static List<String> buildUrlList(final List<ResItems> items) {
        final List<String> target = new ArrayList<>();
        // items must not be null because it is iterated directly; items with a null or empty entry
        // list add nothing.
        for (final ResItems resItems : items) {
            List<String> list = resItems.getItem();
            if (list == null || list.isEmpty()) continue;
            for (final String midItem: list) {
                target.add(StringCompat.string(resItems.name, midItem));
            }
        }
        return target;
    }

    public static List<String> buildFiveUrlList(final List<ResItems> items) {
        final List<String> target = new ArrayList<>();
        for (final ResItems resItems : items) {
            List<String> list = resItems.getItem();
            boolean bl = Math.abs(DataUtil.foramtPHPTime(resItems.talktime) - System.currentTimeMillis()) <= 5 * 60 * 1000L;
            if (!bl || list == null || list.isEmpty()) continue;
            for (final String midItem: list) {
                target.add(StringCompat.string(resItems.name, midItem));
            }
        }
        return target;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getItem() {
        return item;
    }

    public void setItem(List<String> item) {
        this.item = item;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }
}
