package com.ralberen.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.core.R;

import org.prisavex.framework.disposable.Disposable;

/**
 * Helper around the app tool bar inside a given root view.
 */
public class ToolbarViewHelper implements Disposable {


    private View rootView;


    View toolbarView;
    View tvback;
    ImageView tvTextback;
    TextView tvOK;
    TextView tvTitle;


    /**
     * Binds to app_tool_bar inside rootView rather than an activity. There is no background color
     * and the title is not taken from any intent.
     */
    public static ToolbarViewHelper build(View rootView) {
        ToolbarViewHelper util = new ToolbarViewHelper();
        util.setupView(rootView);
        return util;
    }


    /**
     * Clears every view reference, so all later setter calls do nothing. rootView is kept.
     */
    @Override
    public void dispose() {
        toolbarView = null;
        tvback = null;
        tvTextback = null;
        tvOK = null;
        tvTitle = null;
    }

    /**
     * When app_tool_bar is absent, every field stays null and all setters do nothing.
     */
    private void setupView(View rootView) {
        this.rootView = rootView;
        toolbarView = this.rootView.findViewById(R.id.app_tool_bar);
        if (toolbarView != null) {

            tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
            tvTextback = (ImageView) toolbarView.findViewById(R.id.btn_actionbar_back);

            tvback.setVisibility(View.VISIBLE);

            tvOK = (TextView) toolbarView.findViewById(R.id.btn_actionbar_right);
            tvTitle = (TextView) toolbarView.findViewById(R.id.tv_title);
        }

    }


    /**
     * Sets ok text.
     *
     * @param textRes the text res
     */
    public void setOkText(int textRes) {
        if (tvOK != null) {
            tvOK.setText(textRes);
        }

    }

    /**
     * Sets ok text.
     *
     * @param text the text
     */
    public void setOkText(String text) {
        if (tvOK != null) {
            tvOK.setText(text);
        }

    }

    /**
     * Sets title.
     *
     * @param text the text res
     */
    public void setTitle(int text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }

    }

    /**
     * Sets title.
     *
     * @param text the text
     */
    public void setTitle(String text) {
        // Unlike ToolbarHelper, this does not select long titles for marquee.
        if (tvTitle != null) {
            tvTitle.setText(text);
        }

    }

    /**
     * Sets ok on click listener.
     *
     * @param listener the listener
     */
    public void setOkOnClickListener(View.OnClickListener listener) {
        if (tvOK != null) {
            tvOK.setOnClickListener(listener);
        }

    }

    /**
     * Show ok.
     */
    public void showOk() {
        setOkShow(View.VISIBLE);

    }

    /**
     * Hide ok.
     */
    public void hideOk() {
        setOkShow(View.GONE);

    }

    /**
     * Show back.
     */
    public void showBack() {
        setBackShow(View.VISIBLE);

    }

    /**
     * Hide back.
     */
    public void hideBack() {
        setBackShow(View.GONE);

    }

    /**
     * Sets back on click listener.
     *
     * @param listener the listener
     */
    public void setBackOnClickListener(View.OnClickListener listener) {
        if (tvback != null) {
            tvback.setOnClickListener(listener);
        }

        if (tvTextback != null) {
            tvTextback.setOnClickListener(listener);
        }

    }


    /**
     * Sets ok show.
     *
     * @param visibility the visibility
     */
    void setOkShow(int visibility) {
        if (tvOK != null) {
            tvOK.setVisibility(visibility);
        }

    }

    /**
     * Sets back show.
     *
     * @param visibility the visibility
     */
    void setBackShow(int visibility) {
        if (tvback != null) {
            tvback.setVisibility(visibility);
        }

    }

}
