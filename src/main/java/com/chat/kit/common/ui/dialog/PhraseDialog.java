/*
 * Shows a list of phrases in a full-screen dialog and passes taps on them to a listener the caller
 * supplies. Callers set the data, subtitle, click listener and webrtc flag before the dialog is
 * first shown, because onCreate reads them once to build the toolbar and adapter. With webrtc set,
 * onCreate also refreshes the phrase cache through PhraseCompat and copies the cached labels into
 * the adapter's list.
 */
package com.chat.kit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chat.kit.R;
import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.ralberen.view.ToolbarViewHelper;
import com.quavovo.dialog.adapter.PhraseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;

public class PhraseDialog extends Dialog {

    String TAG = "PhraseDialog";
    ToolbarViewHelper mToolbarViewHelper;

    ListView mListView;
    /**
     * This is the list that PhraseAdapter shows. It is cleared and refilled in place, never
     * replaced, so the adapter always sees the same instance.
     */
    List<String> mdata = new ArrayList<>();
    PhraseAdapter mPhraseAdapter;
    View mView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private String subTitle;
    private boolean webrtc = false;

    public PhraseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Copies the entries into the shared list. No notifyDataSetChanged is issued here.
     */
    public void setData(List<String> list) {
        mdata.clear();
        mdata.addAll(list);
    }

    /**
     * Returns a copy, so callers cannot change what the adapter shows.
     */
    public List<String> getData() {
        return new ArrayList<>(mdata);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.pop_windows_phrase_list, null);
        setContentView(mView);
        mListView = (ListView) mView.findViewById(R.id.phrase_list);
        mToolbarViewHelper = ToolbarViewHelper.build(mView);

        mToolbarViewHelper.setTitle(subTitle);
        mToolbarViewHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stretches the window to match its parent in both directions.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        mPhraseAdapter = new PhraseAdapter(getContext(),mdata);
        mListView.setAdapter(mPhraseAdapter);
        // The listener is read once here, so calling setOnItemClickListener after onCreate does
        // not reach the list.
        mListView.setOnItemClickListener(onItemClickListener);
        if(webrtc){
            makeData();
        }
    }

    /**
     * Runs PhraseCompat.update on Lite.task, which calls the server only when the cache is missing
     * or older than 30 minutes, and then reads the cached labels back.
     */
    private void makeData() {
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                PhraseCompat.update();
                List<String> list = PhraseCompat.cacheList();
                updateAdapter(list);
            }
        });
    }

    /**
     * Posts to the list view so that mdata and the adapter change on the UI thread. An empty list
     * leaves the current entries in place, and a call made before onCreate does nothing because
     * mListView is still null.
     */
    void updateAdapter(final List<String> list) {
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (!list.isEmpty()) {
                        mdata.clear();
                        mdata.addAll(list);
                        if (mPhraseAdapter != null) {
                            mPhraseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }




    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isWebrtc() {
        return webrtc;
    }

    public void setWebrtc(boolean webrtc) {
        this.webrtc = webrtc;
    }


}
