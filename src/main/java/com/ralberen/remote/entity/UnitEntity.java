/*
 * Holds one unit with an id, a name, an order number, its audio files and a DownStatus, and sorts
 * by unit_order.
 */
package com.ralberen.remote.entity;

import java.util.ArrayList;
import java.util.List;

public class UnitEntity implements Comparable<UnitEntity> {
    private String material_id;
    private String unit_name;
    private int unit_order;
    /**
     * Starts as an empty list, so getAudio_list is non-null until a setter replaces it.
     */
    private List<UnitAudioFile> audio_list = new ArrayList<>();



    private DownStatus downStatus;

    public String getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public List<UnitAudioFile> getAudio_list() {
        return audio_list;
    }

    public void setAudio_list(List<UnitAudioFile> audio_list) {
        this.audio_list = audio_list;
    }

    public int getUnit_order() {
        return unit_order;
    }

    public void setUnit_order(int unit_order) {
        this.unit_order = unit_order;
    }

    public UnitEntity() {

    }

    @Override
    public int compareTo(UnitEntity o) {
        // Sorts ascending by unit_order: a unit with order 2 compares below one with order 5, so
        // Collections.sort puts it first; equal orders compare as 0.
        return Integer.valueOf(this.unit_order).compareTo(o.unit_order);
    }

    public DownStatus getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(DownStatus downStatus) {
        this.downStatus = downStatus;
    }
}
