/*
 * Describes one evaluation tag by id plus two text fields, cntitle and tag_name, each set and read
 * directly with no checks.
 */
package com.ralberen.okface.entity;

/**
 * An evaluation tag.
 */
public class TagEntity {

    private String id;
    /**
     * cntitle and tag_name are separate values; neither setter fills the other.
     */
    private String cntitle;
    private String tag_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCntitle() {
        return cntitle;
    }

    public void setCntitle(String cntitle) {
        this.cntitle = cntitle;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
