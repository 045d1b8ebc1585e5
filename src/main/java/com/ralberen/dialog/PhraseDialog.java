/*
 * A full-screen dialog that shows a list of strings and passes item taps to a caller-supplied
 * listener. The data list, subtitle and item listener are only stored by their setters; onCreate
 * reads them once when the dialog is first built, so they must be set before the dialog is first
 * shown, and later calls to the setters do not update a dialog that is already built. The
 * toolbar's back control dismisses the dialog.
 */
package com.ralberen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytetor.core.R;
import com.ralberen.view.ToolbarViewHelper;
import com.quavovo.dialog.adapter.PhraseAdapter;

import java.util.List;

public class PhraseDialog extends Dialog {

    String TAG = "PhraseDialog";

    View mView;

    ToolbarViewHelper mToolbarViewHelper;

    PhraseAdapter mPhraseAdapter;

    ListView mListView;

    List<String> mdata;

    private AdapterView.OnItemClickListener onItemClickListener;

    private String subTitle;

    public PhraseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setData(List<String> _data) {
        mdata = _data;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent because the view becomes the dialog's whole content view on
        // the next step.
        mView = View.inflate(getContext(), R.layout.pop_windows_phrase_list, null);

        setContentView(mView);

        mListView = (ListView) mView.findViewById(R.id.phrase_list);


        mToolbarViewHelper = ToolbarViewHelper.build(mView);

        // The subtitle is shown as the toolbar title, so it is whatever setSubTitle stored before
        // the first show.
        mToolbarViewHelper.setTitle(subTitle);

        mToolbarViewHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The window size is forced to match the parent after setContentView, so the dialog fills
        // the screen whatever size the theme passed to the constructor would give it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // The adapter is built from the list held in mdata at creation time, so setData must come
        // before the first show.
        mPhraseAdapter = new PhraseAdapter(getContext(), mdata);
        mListView.setAdapter(mPhraseAdapter);

        // If no listener was set, null is passed and the list has no item click handling.
        mListView.setOnItemClickListener(onItemClickListener);


    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener _onItemClickListener) {
        onItemClickListener = _onItemClickListener;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
