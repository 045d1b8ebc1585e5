/*
 * Lets a page push another page, or remove itself, by handing the request to the host activity.
 * When the host is not a CloseFragment, both calls do nothing, and the same holds when the page is
 * detached and has no activity.
 */
package com.cytetor.core.stack;

import com.cytetor.core.base.BaseFragment;

/**
 * A page of a stack inside one activity: the host activity (a CloseFragment) shows and closes the pages.
 */
public class StackFragment extends BaseFragment {

    public void open(StackFragment fragment) {
        if (getActivity() instanceof CloseFragment) {
            ((CloseFragment) getActivity()).show(fragment);
        }
    }

    public void close() {
        if (getActivity() instanceof CloseFragment) {
            ((CloseFragment) getActivity()).close(this);
        }
    }
}
