/*
 * Static helpers that look up child views by id under a root view or an activity, and attach or
 * clear click listeners on them. A null root, activity, view or array is skipped rather than used.
 * The lookup helpers return what they found, which may be null, so callers can keep a reference
 * for a later destroy call.
 */
package com.ralberen.kernel.compat;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewsCompat {

    /**
     * The cast to T is unchecked, so the caller's assignment fixes the type, and a mismatch fails
     * at that assignment. A null root returns null without a lookup.
     */
    public static <T extends View> T find(View root, int id) {
        if (root != null) {
            return (T) root.findViewById(id);
        }
        return null;
    }

    /**
     * Returns the found view even when no listener could be set, and null when the id is absent
     * under root.
     */
    public static View fsol(View root, int id, View.OnClickListener onClickListener) {
        if (root != null) {
            View findView = root.findViewById(id);
            if (findView != null) {
                findView.setOnClickListener(onClickListener);
            }
            return findView;
        }
        return null;
    }

    public static View fsol(Activity activity, int id, View.OnClickListener onClickListener) {
        if (activity != null) {
            View findView = activity.findViewById(id);
            if (findView != null) {
                findView.setOnClickListener(onClickListener);
            }
            return findView;
        }
        return null;
    }

    public static void sol(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public static void sols(View.OnClickListener onClickListener, View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * Ids that are not found are skipped, so the list can be shorter than args. The list is never
     * null; it is empty when root or args is null.
     */
    public static List<View> fsoLAsList(View root, View.OnClickListener onClickListener, Integer...args) {
        List<View> views = new ArrayList<View>();
        if (root != null && args != null) {
            for (Integer arg : args) {
                View findView = root.findViewById(arg);
                if (findView != null) {
                    findView.setOnClickListener(onClickListener);
                    views.add(findView);
                }
            }
        }
        return views;
    }

    public static void destroy(View...args) {
        for (View arg : args) {
            if (arg != null) {
                arg.setOnClickListener(null);
            }
        }
    }

    /**
     * A null or empty list does nothing. Each non-null view loses its click listener.
     */
    public static void destroy(List<View> args) {
        if (args != null && !args.isEmpty()) {
            for (View arg : args) {
                if (arg != null) {
                    arg.setOnClickListener(null);
                }
            }
        }
    }
}
