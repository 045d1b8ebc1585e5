/*
 * Wraps a single list of TagEntity under tags, stored and returned as the same list object.
 */
package com.ralberen.okface.result;

import java.util.List;

/**
 * Evaluation tags.
 */
public class TagData {

    private List<com.ralberen.okface.entity.TagEntity> tags;

    public List<com.ralberen.okface.entity.TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<com.ralberen.okface.entity.TagEntity> tags) {
        this.tags = tags;
    }
}
