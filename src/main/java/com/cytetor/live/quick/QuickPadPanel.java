/*
 * Phrase picker panel that fills a ListView inside a supplied view with phrases from
 * PhraseCompat's cache, or from the phrase_list string array when the cache is null or empty.
 * Tapping a row passes the phrase to the listener held by QuickPanel and then hides the panel.
 * show and hide run alpha and scale animators built by popup and popout. playAnimator is true
 * while an animator runs, and mShow flips only when it ends. dispose detaches the row listener and
 * drops the view references, after which show and hide return immediately.
 */
package com.cytetor.live.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.cytetor.live.R;
import com.ralberen.CoreKit;
import com.quavovo.dialog.adapter.PhraseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickPadPanel extends QuickPanel implements AdapterView.OnItemClickListener{

    /**
     * With animation on, this changes only in the end callbacks, so isShowing is still false while
     * popping up and still true while popping out.
     */
    boolean mShow = Boolean.FALSE;

    private ListView listview_phrases;
    private PhraseAdapter mPhraseAdapter;
    private List<String> mdata = new ArrayList<>();
    private View panel;
    private View closeView;
    /**
     * When true, show and hide go through the animators; when false, they set visibility directly
     * and update mShow at once.
     */
    private boolean animation = Boolean.TRUE;
    private boolean playAnimator = Boolean.FALSE;
    private static final int DEFAULT_ANIM_DURATION = 400;
    /**
     * Applied to both popup and popout, so a full show-then-hide cycle lasts 800 ms.
     */
    private int mAnimationDuration = DEFAULT_ANIM_DURATION;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    /**
     * A null panel leaves every field unset. A non-null panel must contain listview_phrases, or
     * setAdapter below fails; the close button is optional.
     */
    public QuickPadPanel(View panel) {
        this.panel = panel;
        if (this.panel != null) {
            this.closeView = panel.findViewById(R.id.toobar_phrases_close);
            listview_phrases = (ListView) this.panel.findViewById(R.id.listview_phrases);
            if(this.closeView != null)
                this.closeView.setOnClickListener(listener);

            List<String> cacheList = PhraseCompat.cacheList();
            // mdata is cleared before filling, and the fixed-size list from Arrays.asList is
            // copied into it, so mdata itself stays an ordinary ArrayList.
            if (cacheList != null && cacheList.size() > 0){
                mdata.clear();
                mdata.addAll(cacheList);
            } else {
                String[] phraseStr = CoreKit.getContext().getResources().getStringArray(com.chat.kit.R.array.phrase_list);
                List<String> phrase = Arrays.asList(phraseStr);
                mdata.clear();
                mdata.addAll(phrase);
            }

            // The adapter is built on mdata itself, so a row position maps directly to an index in
            // mdata in onItemClick.
            mPhraseAdapter = new PhraseAdapter(CoreKit.getContext(), mdata);
            mPhraseAdapter.setTextColor(Color.WHITE);
            listview_phrases.setAdapter(mPhraseAdapter);
            listview_phrases.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String phrase = mdata.get(position);
        if(getOnSelectTextListener() != null) {
            getOnSelectTextListener().onQuickSelectText(phrase);
        }
        // The panel hides after every tap, whether or not a listener is set.
        hide();
    }

    @Override
    public void show() {
        if(panel == null) {
            return;
        }
        if (animation) {
            // Set before start and cleared only in the end callback, so isPlayAnimator reports
            // true for the whole 400 ms.
            playAnimator = Boolean.TRUE;
            popup(panel, mAnimationDuration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    playAnimator = Boolean.FALSE;
                    mShow = Boolean.TRUE;
                }
            }).start();
        }else{
            panel.setVisibility(View.VISIBLE);
            mShow = Boolean.TRUE;
        }
    }

    @Override
    public void hide() {
        if(panel == null) {
            return;
        }
        if (animation) {
            playAnimator = Boolean.TRUE;
            popout(panel, mAnimationDuration, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    playAnimator = Boolean.FALSE;
                    mShow = Boolean.FALSE;
                }
            }).start();
        }else{
            panel.setVisibility(View.GONE);
            mShow = Boolean.FALSE;
        }
    }

    @Override
    public boolean isShowing() {
        return mShow;
    }

    @Override
    public boolean isPlayAnimator() {
        return playAnimator;
    }

    @Override
    public void dispose() {
        if(listview_phrases != null) {
            listview_phrases.setOnItemClickListener(null);
        }
        panel = null;
        closeView = null;
        listview_phrases = null;
        listener =null;
    }

    /**
     * Alpha is zeroed before the view is made VISIBLE, so it doesn't flash at full opacity for one
     * frame. Scale runs from 0 to 1 with an OvershootInterpolator, which briefly passes 1 before
     * settling. The wrapper forwards the end event only when a listener is given.
     */
    static ObjectAnimator popup(final View view, final long duration, final AnimatorListenerAdapter listener) {
        view.setAlpha(0.f);
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1f));
        a.setDuration(duration);
        a.setInterpolator(new OvershootInterpolator());
        a.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(listener != null){
                    listener.onAnimationEnd(animation);
                }
            }
        });
        return a;
    }

    /**
     * Reverse of popup: alpha and scale go from 1 to 0 with an AnticipateOvershootInterpolator. On
     * end, the view is set GONE before the caller's listener runs, so that listener sees the final
     * state.
     */
    ObjectAnimator popout(final View view, final long duration, final AnimatorListenerAdapter listener) {
        final ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f));
        a.setDuration(duration);
        a.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(view != null) {
                    view.setVisibility(View.GONE);
                }
                if(listener != null){
                    listener.onAnimationEnd(animation);
                }
            }
        });
        a.setInterpolator(new AnticipateOvershootInterpolator());
        return a;
    }
}
