/*
 * Lets the user rate a lesson anonymously with three rating bars and up to three tags picked from
 * a three-column grid. runTags fetches the tags into tagEntityList. curEntityList is the adapter's
 * own list and shows either the first nine tags or all of them, depending on the toggle button.
 * Submitting joins the selected tag ids with commas and sends them with the three ratings and the
 * lesson id from the activity intent. The result is shown in a toast, and the activity finishes on
 * success. Both network calls run with a synchronous execute inside Runnables given to post, and
 * their UI updates are posted to the fragment's view.
 */
package com.cytetor.quavovo.evaluate.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.stack.StackFragment;
import com.cytetor.core.util.UriCompat;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.evaluate.adapter.RecyclerTagAdapter;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.TagEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.TagData;
import com.ralberen.remote.api.CommentApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AnonymousFragment extends StackFragment{


     /**
      * Bound together with its click method by AnonymousFragment_ViewBinding.
      */
     @BindView(R.id.btn_submit)  TextView btn_sumbit;
     @BindView(R.id.iv_photo)  SimpleDraweeView userPhoto;
     @BindView(R.id.btn_toggle) TextView btn_toggle;
     @BindView(R.id.recyclerview_tags)  RecyclerView mRecyclerView;
     @BindView(R.id.ratingBar1)  RatingBar ratingBar1;
     @BindView(R.id.ratingBar2)  RatingBar ratingBar2;
     @BindView(R.id.ratingBar3)  RatingBar ratingBar3;

    //评价的课程
    AttendClassEntity mdata;

    /**
     * The full tag list from the server.
     */
    List<TagEntity> tagEntityList = new ArrayList<>();
    /**
     * Number of tags shown while collapsed: three full rows of the three-column grid.
     */
    final int MIN_COUNT = 9;
    /**
     * The same list object the adapter holds, so editing it and calling notifyDataSetChanged
     * updates the grid.
     */
    List<TagEntity> curEntityList = new ArrayList<>();
    boolean tagsOpen = false;
    RecyclerTagAdapter mRecyclerTagAdapter;
    private Unbinder unbinder;


    @OnClick(R.id.btn_toggle)
    void onActionToggle(){
        // Collapse: e.g. 14 tags leaves the first 9, and 5 tags leaves all 5. Selections are kept
        // in the adapter, so a selected tag past the ninth is still submitted.
        if (tagsOpen){
            curEntityList.clear();
            int size = tagEntityList.size();
            if (size < MIN_COUNT){
                curEntityList.addAll(tagEntityList);
            }else{
                curEntityList.addAll(tagEntityList.subList(0, MIN_COUNT));
            }
            mRecyclerTagAdapter.notifyDataSetChanged();
            tagsOpen = false;
        }else{
            curEntityList.clear();
            curEntityList.addAll(tagEntityList);
            mRecyclerTagAdapter.notifyDataSetChanged();
            tagsOpen = true;
        }

         // The toggle button turns to 180° when open and back to 0° when closed, over 250 ms.
         if (tagsOpen){
                ViewCompat.animate(btn_toggle)
                    .rotation(180.0F )
                    .setDuration(250)
                    .start();
         }else{
                ViewCompat.animate(btn_toggle)
                    .rotation(0.0F)
                    .setDuration(250)
                    .start();
         }
    }

    @OnClick(R.id.btn_submit)
    void submitAciont(){
        runSubmitApi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and click listeners set in onCreateView.
        this.unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stack_anonymous, container, false);
        // The Unbinder is kept so onDestroyView can release the bindings.
        this.unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Uri uri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_photo_anonymous);
        userPhoto.setImageURI(uri);

        //获取传递的课程信息
        Intent intent = getActivity().getIntent();
        // Without the extra, mdata stays null.
        if (intent.hasExtra("data")){
            mdata = intent.getParcelableExtra("data");
        }


        final GridLayoutManager mgr = new GridLayoutManager(getActivity(), 3 );
        mRecyclerView.setLayoutManager(mgr);
        // The adapter gets the list still empty; updateUI fills it after the tags arrive.
        mRecyclerTagAdapter = new RecyclerTagAdapter(getActivity(), curEntityList );
        // false makes rows show getTag_name instead of getCntitle.
        mRecyclerTagAdapter.setCntitle(false);
        mRecyclerView.setAdapter(mRecyclerTagAdapter);

        // Started after the adapter is set up, because updateUI fills that adapter's list.
        post(new Runnable() {
            @Override
            public void run() {
                runTags();
            }
        });
    }




    void updateUI(){
        // No view means the fragment's view is gone, and the update is dropped.
        if (getView()!= null){
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // Shows the collapsed set, matching tagsOpen starting as false.
                    int size = tagEntityList.size();
                    if (size < MIN_COUNT){
                        curEntityList.addAll(tagEntityList);
                    }else{
                        curEntityList.addAll(tagEntityList.subList(0, MIN_COUNT));
                    }
                    mRecyclerTagAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    void runTags(){
        final CommentApi api = RetrofitCompat.buildApi(getActivity(), CommentApi.class) ;
        final Call<Result<TagData>> call = api.anonymous_tag();
        try {
            // Blocks the thread it runs on until the response arrives.
            Response<Result<TagData>> response = call.execute();
            if (response.isSuccessful()){
                Result<TagData> result = response.body();
                // Only errcode 200 with data present replaces tagEntityList. Any other answer
                // leaves its previous contents.
                if (result != null && result.getErrcode() == 200){
                    TagData resultData = result.getData();
                    if (resultData != null){
                        List<TagEntity> list = resultData.getTags();
                        tagEntityList.clear();
                        if (list != null){
                            tagEntityList.addAll(list);
                        }
                    }
                }
            }

            // Runs after any response, successful or not. Only an IOException skips it.
            updateUI();
        } catch (IOException e) {
            // An IOException is only logged, and the grid stays as it was.
            e.printStackTrace();
        }
    }


    /**
     * Shows the submit outcome on the view's thread. Success also finishes the activity, and
     * failure leaves the screen open for another try.
     */
    void killSubmitApi(final boolean ok ){
        if (getView() != null ){
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (ok){
                        Toast.makeText(getActivity(), R.string.submit_anonymous_evaluate_ok, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }else{
                        Toast.makeText(getActivity(), R.string.submit_anonymous_evaluate_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    void runSubmitApi(){

        // Joins the selected tag ids with commas, e.g. ids 4, 7 and 12 give "4,7,12". No selection
        // gives "".
        StringBuffer tags  = new StringBuffer();
        List<TagEntity> selectTags = mRecyclerTagAdapter.getSelects();
        if (selectTags != null){
            int size = selectTags.size();
            for (int i = 0; i < size; i++){
                TagEntity entity = selectTags.get(i);
                if(entity != null){
                    tags.append(entity.getId());
                    if(i+1 != size){
                        tags.append(",");
                    }
                }
            }
        }
        final String tagsString = tags.toString();

        // Ratings are sent as float strings, e.g. 4 stars gives "4.0" and 3.5 gives "3.5".
        final String rating1 = String.valueOf(ratingBar1.getRating());
        final String rating2 = String.valueOf(ratingBar2.getRating());
        final String rating3 = String.valueOf(ratingBar3.getRating());

        final CommentApi api = RetrofitCompat.buildApi(getActivity(), CommentApi.class) ;
        // Values are read from the views here, before the post, so the Runnable only runs the
        // prepared call.
        final Call<Result> call = api.anonymous_submit(mdata.getLesson_id(), rating1, rating2,
                 rating3, tagsString);

        post(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try{
                    Response<Result> response = call.execute();
                    if (response.isSuccessful()){
                       Result result =  response.body();
                        if (result != null && result.getErrcode() == 200){
                            ok = true;
                        }
                    }
                    // A normal response reaches this call; an exception is printed and reported
                    // as a failure.
                    killSubmitApi(ok);
                }catch(Exception e){
                    e.printStackTrace();
                    killSubmitApi(false);
                }
            }
        });

    }
}
