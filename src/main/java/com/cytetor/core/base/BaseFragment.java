/*
 * Gives every page an empty refresh hook that subclasses override to reload their content.
 */
package com.cytetor.core.base;

/**
 * Base of the older native pages: the running BaseFragment plus the refresh that a tab host asks for.
 */
public class BaseFragment extends com.ralberen.common.base.BaseFragment {

    public void onViewRefresh() {
    }
}
