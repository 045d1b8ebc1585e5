/*
 * Shows a lesson-evaluation screen where a student rates a teacher with stars, picks tags and
 * writes a comment. onViewCreated reads the lesson from the activity intent into mdata, and the
 * network calls take their lesson and teacher ids from it. runApi hands post a Runnable that makes
 * blocking Retrofit calls for the grade, the tag set for the current star count and the teacher
 * details, then moves back to the view with View.post to refresh the widgets. Tag sets are cached
 * in tagsMap, keyed by star count as a string, and curTagIndex records which set is on screen.
 * Submitting sends the rating, the text and the selected tag ids, and on success replaces this
 * screen with AnonymousFragment.
 */
package com.cytetor.quavovo.evaluate.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.stack.StackFragment;
import com.cytetor.core.util.UriCompat;
import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.evaluate.adapter.RecyclerTagAdapter;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.TagEntity;
import com.ralberen.okface.entity.TeachersDetailsEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultTagData;
import com.ralberen.remote.api.CommentApi;
import com.ralberen.remote.api.TeachersApi;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.ColorDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EvaluateFragment extends StackFragment implements RatingBar.OnRatingBarChangeListener {
    private Unbinder unbinder;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.line_left)
    View line_left;
    @BindView(R.id.line_right)
    View line_right;
    @BindView(R.id.tv_student_name)
    TextView tv_student_name;
    /**
     * Grade text from runGrade, written off the view thread and read by updateUI once runApi's
     * calls finish.
     */
    private String mgrade;
    @BindView(R.id.et_evaluate)
    EditText et_evaluate;
    @BindView(R.id.iv_photo)
    SimpleDraweeView userPhoto;
    @BindView(R.id.tv_rating)
    TextView tv_rating;
    @BindView(R.id.tags_title)
    TextView tags_title;
    @BindView(R.id.recyclerview_tags)
    RecyclerView mRecyclerView;
    @BindView(R.id.ratingBar4)
    RatingBar mRatingBar;
    AttendClassEntity mdata;
    TeachersDetailsEntity mTeachersDetailsEntity;
    /**
     * Cache of fetched tag sets; a star count already present is shown without another request.
     */
    HashMap<String, ResultTagData> tagsMap = new HashMap<>();
    RecyclerTagAdapter mRecyclerTagAdapter;
    /**
     * Star count whose tag set is wanted, starting at 5; onRatingChanged updates it and the posted
     * Runnables read it when they run.
     */
    int number = 5;
    /**
     * Backing list owned by mRecyclerTagAdapter; updateTagsUI refills this same instance in place
     * so the adapter sees the new items.
     */
    List<TagEntity> tagEntityList = new ArrayList<>();
    /**
     * Star count of the tag set now shown; it starts at 0, so the first updateTagsUI call with
     * number 5 always draws.
     */
    private int curTagIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; the posted Runnables check getView() before touching views,
        // so they skip their UI work once the view is gone.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_stack_evaluate,
                container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (line_left != null) {
            line_left.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (line_right != null) {
            line_right.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent _intent = getActivity().getIntent();
        if (_intent.hasExtra("data")) {
            mdata = _intent.getParcelableExtra("data");
            if (mdata != null) {
                Uri _defaultUri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_user_avator);
                userPhoto.setImageURI(UriCompat.parseTeacherAvatarUri(_defaultUri, mdata.getTeacher_avatar()));
                tv_name.setText(mdata.getTeacher_nickname());
            }
        }

        //评价
        mRatingBar.setOnRatingBarChangeListener(this);
        // Tags are laid out three per row.
        GridLayoutManager mgr = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mgr);
        mRecyclerTagAdapter = new RecyclerTagAdapter(getActivity(), tagEntityList);
        mRecyclerView.setAdapter(mRecyclerTagAdapter);
        // Must come after mdata is read above, because runGrade and runTeacherComment take their
        // ids from it.
        runApi();

    }


    /**
     * Posts to the view because the callers run after blocking network calls; getView() is null
     * once the view is destroyed, and then the refresh is skipped.
     */
    void updateUITask() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                    updateTagsUI();
                }
            });
        }
    }

    void updateUI() {
        tv_student_name.setText(mgrade);

        if (mTeachersDetailsEntity != null) {
            // Shows the teacher's comment score as a float, with 0.0 passed to
            // StringCompat.toFloat as the fallback value.
            tv_rating.setText(String.valueOf(StringCompat.toFloat(mTeachersDetailsEntity.getComment(), 0.0F)));
        }

    }

    void updateTagsUI() {

        // Redraws only when the wanted set differs from the one shown. With number 5 and
        // curTagIndex 0 it draws and sets curTagIndex to 5, and a second call does nothing. If the
        // set for number is not cached, curTagIndex stays unchanged, so a later call can still
        // draw it.
        if (number != curTagIndex) {
            ResultTagData _tagData = tagsMap.get(String.valueOf(number));
            if (_tagData != null) {
                tags_title.setText(_tagData.getContent());
                List<TagEntity> _newList = new ArrayList<>();
                if (_tagData != null) {
                    List<TagEntity> _list = _tagData.getList();
                    if (_list != null) {
                        _newList.addAll(_list);
                    }
                    // Copies into _newList first, then clears and refills the shared list, so a
                    // null tag list simply empties the grid.
                    tagEntityList.clear();
                    tagEntityList.addAll(_newList);
                }
                curTagIndex = number;
                // Earlier selections belong to the replaced set, so they are cleared before the
                // grid is redrawn.
                mRecyclerTagAdapter.clearSelectViews();
                mRecyclerTagAdapter.notifyDataSetChanged();
            }
        }
    }

    void runApi() {
        // All three calls use execute(), which blocks, so they run one after another inside this
        // Runnable before updateUITask is called.
        post(new Runnable() {
            @Override
            public void run() {
                runGrade();
                runTags(number);
                runTeacherComment();
                updateUITask();
            }
        });
    }

    /**
     * Stores the result in tagsMap only when the body has errcode 200 and data is present;
     * otherwise nothing is cached and callers find no entry.
     */
    void runTags(int number) {
        CommentApi _api = RetrofitCompat.buildApi(getActivity(), CommentApi.class);
        Call<Result<ResultTagData>> _call = _api.get_tag(String.valueOf(number));
        try {
            Response<Result<ResultTagData>> response = _call.execute();
            if (response.isSuccessful()) {
                Result<ResultTagData> _result = response.body();
                if (_result != null && _result.getErrcode() == 200) {
                    ResultTagData _resultData = _result.getData();
                    if (_resultData != null) {
                        tagsMap.put(String.valueOf(number), _resultData);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    void runTeacherComment() {
        TeachersApi _api = RetrofitCompat.buildApi(getActivity(), TeachersApi.class);

        Call<Result<TeachersDetailsEntity>> _call = _api.get_teacher_details(mdata.getTeacher_id());
        try {
            Response<Result<TeachersDetailsEntity>> response = _call.execute();
            if (response.isSuccessful()) {
                Result<TeachersDetailsEntity> _result = response.body();
                // No errcode check here; a null body leaves the details unset.
                if (_result != null) {
                    TeachersDetailsEntity entity = _result.getData();
                    mTeachersDetailsEntity = entity;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    void runGrade() {
        CommentApi _api = RetrofitCompat.buildApi(getActivity(), CommentApi.class);
        Call<JSONObject> _call = _api.get_grade(mdata.getLesson_id());
        try {
            Response<JSONObject> response = _call.execute();
            if (response.isSuccessful()) {
                JSONObject _json = response.body();
                // The body is read as raw JSON, so errcode and data.grade are looked up by key
                // instead of through Result.
                if (_json != null && _json.getIntValue("errcode") == 200) {
                    JSONObject _dataJSON = _json.getJSONObject("data");
                    if (_dataJSON != null) {
                        mgrade = _dataJSON.getString("grade");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Reads the bar instead of the rating parameter and truncates it, so 3.5 stars selects tag
        // set 3.
        float _rating = mRatingBar.getRating();
        final int _rat = (int) _rating;
        if (_rat != curTagIndex) {
            // Only user changes switch tags; changes made in code are ignored.
            if (fromUser) {
                if (tagsMap.containsKey(String.valueOf(_rat))) {
                    // The set for this count is cached, so only a redraw on the bar's thread is
                    // needed.
                    number = _rat;
                    mRatingBar.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTagsUI();
                        }
                    });

                } else {
                    number = _rat;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Fetches the set for number as it stands when the Runnable runs, so a
                            // newer rating chosen before this runs wins; the redraw then goes back
                            // through View.post.
                            runTags(number);
                            View _view = getView();
                            if (_view != null) {
                                _view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateTagsUI();
                                    }
                                });
                            }
                        }
                    });
                }
            }

        }

    }

    @OnClick(R.id.btn_next)
    void nextAction() {
        runSubmitApi();
    }


    /**
     * Shows the result on the view thread; on success it opens AnonymousFragment before closing
     * this screen.
     */
    void killSubmitApi(final boolean ok) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        Toast.makeText(getActivity(), R.string.submit_evaluate_ok, Toast.LENGTH_SHORT).show();
                        open(new AnonymousFragment());
                        close();
                    } else {
                        Toast.makeText(getActivity(), R.string.submit_evaluate_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    void runSubmitApi() {
        final String _input = et_evaluate.getText().toString();
        StringBuffer _tags = new StringBuffer();
        List<TagEntity> _selectTags =  mRecyclerTagAdapter.getSelects();

        // Having no tags selected blocks submission and shows a dialog instead; a null selection
        // list skips the dialog and sends an empty tag string.
        if(_selectTags !=null && _selectTags.size()<=0) {
            CancelDialog _dialog = new CancelDialog(getContext());
            _dialog.setImageResource(R.drawable.ic_dialog_header_expression_succ);
            _dialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
            _dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            _dialog.setAnimationEnable(true);
            _dialog.setTitleVisibility(View.INVISIBLE);
            _dialog.setContentText(R.string.check_in_actionimg_ok);
            _dialog.setCancelable(false);
            _dialog.setColor(Color.WHITE);
            _dialog.setNegativeListener(R.string.action_confirm, new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });

            _dialog.show();
        }else {
            if (_selectTags != null) {
                int _size = _selectTags.size();
                // Joins ids with commas: ids 4, 7 and 9 become "4,7,9".
                for (int i = 0; i < _size; i++) {
                    TagEntity  _entity = _selectTags.get(i);
                    if (_entity != null) {
                        _tags.append(_entity.getId());
                        if (i +1 != _size) {
                            _tags.append(",");
                        }
                    }
                }
            }

            String _tagsString = _tags.toString();

            CommentApi _api = RetrofitCompat.buildApi(getActivity(), CommentApi.class);
            // The call is built here but run inside post, since execute() blocks; the rating goes
            // out as the float text, such as "4.0".
            final Call<Result> _call = _api.commentsubmit(mdata.getLesson_id(), String.valueOf(mRatingBar.getRating()), _input, _tagsString);
            post(new Runnable() {
                @Override
                public void run() {
                    boolean ok = false;
                    try {
                        Response<Result> response = _call.execute();
                        if (response.isSuccessful()) {
                            Result _result = response.body();
                            // Success requires both an HTTP success and errcode 200 in the body.
                            if (_result != null && _result.getErrcode() == 200) {
                                ok = true;
                            }
                        }
                        // Called only when execute() returns; if it throws, the exception is
                        // printed and no message is shown.
                        killSubmitApi(ok);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
