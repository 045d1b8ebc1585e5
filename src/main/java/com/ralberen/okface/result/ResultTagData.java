/*
 * Pairs a heading text with the TagEntity list it introduces; both are plain fields, and the list
 * stays null until setList runs.
 */
package com.ralberen.okface.result;

import java.util.List;

/**
 * Evaluation tags with their heading.
 */
public class ResultTagData {

    private String content;
    private List<com.ralberen.okface.entity.TagEntity> list;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<com.ralberen.okface.entity.TagEntity> getList() {
        return list;
    }

    public void setList(List<com.ralberen.okface.entity.TagEntity> list) {
        this.list = list;
    }
}
