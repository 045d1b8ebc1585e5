/*
 * Builds the profile tab: it inflates and sizes the header and menu rows, shows the student's
 * avatar, nickname and four counters, and opens a separate screen from each row. Student data
 * reaches the screen in two steps. runApi runs the details and account tasks and then calls
 * updateUI, which reads JSON from Lite.kvCache, parses it into mStudentDetails and
 * mStudentAccount, and fills the views on the view's own queue. That load runs when the view is
 * created, on pull-to-refresh and after the account editor returns OK. Tapping the counters
 * fetches point totals from ProfileApi and shows them in a NumOptionsDialog.
 */
package com.cytetor.quavovo.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.AutoSize;
import com.cytetor.core.util.UriCompat;
import com.cytetor.core.util.Value;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.activitys.AboutActivity;
import com.cytetor.quavovo.activitys.AccountInfoActivity;
import com.cytetor.quavovo.crecord.activity.ClassRecordActivity;
import com.cytetor.quavovo.domain.apitask.StudentAccountTast;
import com.cytetor.quavovo.domain.apitask.StudentDetailsTask;
import com.cytetor.quavovo.domain.dialog.LoadDialogCompat;
import com.cytetor.quavovo.domain.ui.WebActivity;
import com.cytetor.quavovo.echo.activitys.EchoTestActivity;
import com.cytetor.quavovo.history.activity.RtsChatListActivity;
import com.cytetor.quavovo.integral.activity.IntegralActivity;
import com.cytetor.quavovo.order.activity.MyOrderActivity;
import com.ralberen.Lite;
import com.ralberen.cache.Keys;
import com.ralberen.okface.RemoteService;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.StudentAccount;
import com.ralberen.okface.entity.StudentDetails;
import com.ralberen.okface.result.NumsData;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.ProfileApi;
import com.quavovo.dialog.NumOptionsDialog;
import com.quavovo.dialog.OnPositiveListener;

import retrofit2.Call;
import retrofit2.Response;

public class MineFragment extends BaseFragment implements OnListViewScrollListener.ScrollCall{
    private Unbinder unbinder;
    /**
     * Request code for the account editor; onActivityResult reloads the student data only when a
     * result comes back with this code and RESULT_OK.
     */
    private final int REQUESTCODE_EDIT_ACCOUNT = 400;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.iv_mine_user_avator)
    SimpleDraweeView sdvmineUserPhoto;
    @BindView(R.id.iv_mine_healder_photo)
    SimpleDraweeView sdvBackground;
    @BindView(R.id.tv_account_exit)
    TextView tv_account_exit;
    @BindView(R.id.tv_mine_name)
    TextView tv_mine_name;
    @BindView(R.id.tv_sykc_num)
    TextView tv_sykc_num;
    @BindView(R.id.tv_dsk_num)
    TextView tv_dsk_num;
    @BindView(R.id.tv_syks_num)
    TextView tv_syks_num;
    @BindView(R.id.tv_jifen_num)
    TextView tv_jifen_num;
    @BindView(R.id.top_mine_layout)
    RelativeLayout top_mine_layout;
    @BindView(R.id.layout_item_account)
    RelativeLayout layout_item_account;
    @BindView(R.id.layout_item_about)
    RelativeLayout layout_item_about;
    @BindView(R.id.layout_item_myorder)
    RelativeLayout layout_item_myorder;
    @BindView(R.id.layout_item_class_record)
    RelativeLayout layout_item_class_record;
    @BindView(R.id.layout_item_exit)
    RelativeLayout layout_item_exit;
    @BindView(R.id.layout_item_integral)
    RelativeLayout layout_item_integral;
    @BindView(R.id.layout_item_class_type)
    RelativeLayout layout_item_class_type;
    @BindView(R.id.layout_item_rts)
    RelativeLayout layout_item_rts;
    @BindView(R.id.layout_item_echotest)
    RelativeLayout layout_item_echotest;


    /**
     * Passed to the SwipeRefreshLayout as its refresh listener in onViewCreated, with this
     * fragment as its ScrollCall callback.
     */
    OnListViewScrollListener onListViewScrollListener;

    /**
     * The last parsed cache values; these outlive the view, so a recreated view can show them
     * right away before the reload finishes.
     */
    StudentDetails mStudentDetails;
    StudentAccount mStudentAccount;
    LoadDialogCompat loadDialogCompat;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so one listener instance serves every
        // view this fragment inflates.
        onListViewScrollListener = new OnListViewScrollListener(this);
    }

    /**
     * Shared row height from AutoSize for the value 180, applied to all nine menu rows so they
     * match.
     */
    int treeItemHeight;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The header height is whatever AutoSize computes for 480 on this activity; only the
        // height is changed on the layout params.
        AutoSize.Size _size = AutoSize.autoSize(getActivity(), 0, 480);
        ViewGroup.LayoutParams _params =  top_mine_layout.getLayoutParams();
        _params.height = _size.height;

        AutoSize.Size _size1 = AutoSize.autoSize(getActivity(), 0, 180);
        treeItemHeight = _size1.height;

        _params =  layout_item_account.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_about.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_exit.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_myorder.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_integral.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_class_record.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_class_type.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_rts.getLayoutParams();
        _params.height = treeItemHeight;

        _params =  layout_item_echotest.getLayoutParams();
        _params.height = treeItemHeight;


        // The header background is set once from a local mipmap resource through UriCompat and is
        // never reloaded from the network.
        Uri _uri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_image_min_banner);
        sdvBackground.setImageURI(_uri);

        return view;
    }

    @Override
    public void onMore() {

    }

    @Override
    public void onRefresh() {
        // A pull while a load is running starts no second load; the spinner is stopped at once,
        // and the running load's updateUI also stops it when it ends.
        if(!runningApi) {
            runApi();
        }
        else if(mSwipeRefreshLayout!= null){
            // The null check matters because a refresh callback can arrive after onDestroyView has
            // cleared the bound views.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Set and cleared inside runApi's Runnable; onRefresh reads it to avoid starting overlapping
     * loads.
     */
    boolean runningApi = false;
    @OnClick(R.id.layout_item_rts)
    void onActionRtsChat(){
        Intent _webIntent = new Intent(getActivity(), RtsChatListActivity.class);
        _webIntent.putExtra(Keys.KEY_TITLE, getString(R.string.mine_rts_chat));
        startActivity(_webIntent);
    }

    @OnClick(R.id.layout_item_echotest)
    void onActionEchoTest(){
        Intent _webIntent = new Intent(getActivity(), EchoTestActivity.class);
        _webIntent.putExtra(Keys.KEY_TITLE, getString(R.string.mine_echotest));
        startActivity(_webIntent);


    }


    @OnClick(R.id.layout_item_class_type)
    void onActionClassType(){
        Intent _webIntent = new Intent(getActivity(), WebActivity.class);
        _webIntent.putExtra(Keys.KEY_TITLE, getString(R.string.mine_class_type));

        // The page address is built by Value.string from the current RemoteService server URL and
        // the profile method path, so it follows whichever server is configured.
        String _url = Value.string(RemoteService.serverUrl(), "/mobile/profile/profile/method");
        _webIntent.putExtra("url", _url);

        startActivity(_webIntent);
    }


    @OnClick(R.id.layout_item_account)
    void onActionAccountSeting(){
        Intent _intent = new Intent(getActivity(), AccountInfoActivity.class);
        // mStudentAccount is null until updateUI has parsed an account from the cache, so the
        // editor can receive a null "data" extra.
        _intent.putExtra("data", mStudentAccount);
        _intent.putExtra(Keys.KEY_TITLE, getString(R.string.mine_account_set));

        // The result comes back through onActivityResult with REQUESTCODE_EDIT_ACCOUNT.
        startActivityForResult(_intent, REQUESTCODE_EDIT_ACCOUNT);
    }

    @OnClick(R.id.syks_layout)
    void onActionNumCount(){
        // loadDialogCompat is created in onViewCreated; it is rebuilt and shown here for every
        // tap, and showNumDialog dismisses it on both success and error.
        loadDialogCompat.newBuilder();
        loadDialogCompat.setBody(getString(R.string.loading));
        loadDialogCompat.show();
        runNumCountApi();
    }

    /**
     * The call is created here but run synchronously through execute() inside post(). A non-2xx
     * response and any exception both go to showNumDialog as errors, which dismisses the loading
     * dialog.
     */
    void runNumCountApi(){
        ProfileApi _newProfileApi = RetrofitCompat.buildApi(getActivity(), ProfileApi.class);
        final Call<Result<NumsData>> _call = _newProfileApi.num_points();
        post(new Runnable() {
            @Override
            public void run() {
                try{
                    Response<Result<NumsData>> response = _call.execute();
                    if(response.isSuccessful()){
                        Result<NumsData> _result = response.body();
                        // Value.isResultOK judges the body. A rejected body is still passed on, so
                        // showNumDialog can show its errmsg.
                        if(Value.isResultOK(_result)) {
                            showNumDialog(false, _result);
                        }
                        else{
                            showNumDialog(true, _result);
                        }
                    }
                    else{
                        showNumDialog(true, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showNumDialog(true, null);
                }
            }
        });
    }

    /**
     * Moves the outcome of runNumCountApi onto the view's queue: it dismisses the loading dialog,
     * then shows either the counts dialog or an error toast.
     */
    void showNumDialog(final boolean error, final Result<NumsData> _result){
        // With no view, for example after onDestroyView, nothing runs, and the loading dialog is
        // not dismissed from here.
        if(getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if(loadDialogCompat != null){
                        // Dismissed before either branch, so the spinner never stays over the
                        // result dialog or the toast.
                        loadDialogCompat.dismiss();
                    }

                    if(!error){
                        // The error flag is false only when the caller got a successful response
                        // whose body passed Value.isResultOK.
                        NumsData _newNumsData = _result.getData();
                        NumOptionsDialog _dialog = new NumOptionsDialog(getActivity());
                        _dialog.setAnimationEnable(true );
                        _dialog.setTitle(getString(R.string.num_options_title));
                        _dialog.setColor(Color.WHITE);
                        _dialog.setNum1(_newNumsData.getNum1());
                        _dialog.setNum2(_newNumsData.getNum2());
                        _dialog.setNum4(_newNumsData.getNum4());
                        _dialog.setNum5(_newNumsData.getNum5());
                        _dialog.setPositiveListener(getString(R.string.action_hao), new OnPositiveListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        _dialog.show();
                    }
                    else{
                        // The literal "ERROR" is the message for a transport failure or a non-2xx
                        // response, where no body was passed; otherwise the server's errmsg is
                        // shown.
                        String _msg = "ERROR";
                        if(_result != null){
                            _msg = _result.getErrmsg();
                        }
                        showErrorToast(_msg);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and cancelled edits, leave the data as it is and only
        // reach the superclass.
        if( resultCode== Activity.RESULT_OK ){
            if(requestCode == REQUESTCODE_EDIT_ACCOUNT){
                runApi();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.layout_item_about)
    void onActionAbout(){
        Intent _about = new Intent(getActivity(), AboutActivity.class);
        _about.putExtra(Keys.KEY_TITLE, getString(R.string.mine_about));

        startActivity( _about);
    }

    @OnClick(R.id.layout_item_myorder)
    void onActionMyOrder(){
        Intent _about = new Intent(getActivity(), MyOrderActivity.class);
        _about.putExtra(Keys.KEY_TITLE, getString(R.string.mine_my_orader));

        startActivity( _about);
    }



    @OnClick(R.id.layout_item_integral)
    void onActionIntegral(){
        Intent _about = new Intent(getActivity(), IntegralActivity.class);
        _about.putExtra(Keys.KEY_TITLE, getString(R.string.mine_my_integral));

        startActivity( _about);
    }

    @OnClick(R.id.layout_item_class_record)
    void onActionClassRecord(){
        Intent _about = new Intent(getActivity(), ClassRecordActivity.class);
        _about.putExtra(Keys.KEY_TITLE, getString(R.string.mine_class_record));

        startActivity( _about);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When parsed data is still held from an earlier view, updateUI fills the new views at
        // once. runApi follows in both branches, so the data is always reloaded.
        if(mStudentAccount != null && mStudentDetails != null){
            updateUI();
            runApi();
        }
        else{
            runApi();
        }


        if(mSwipeRefreshLayout != null) {
            // Pull gestures go to onListViewScrollListener, which reports back to this fragment
            // through the ScrollCall methods such as onRefresh.
            mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
        }

        // Created after the views exist and installed on the activity; onActionNumCount depends on
        // this having run.
        loadDialogCompat = new LoadDialogCompat();
        loadDialogCompat.install(getActivity());
    }

    /**
     * Runs the two tasks and then updateUI, all in one Runnable handed to post, so the UI refresh
     * starts only after both tasks' run() calls return.
     */
    void runApi(){
        post(new Runnable() {
            @Override
            public void run() {
                // Stays true until the whole sequence ends, so onRefresh skips new loads while the
                // tasks run.
                runningApi = true;

                // Without an activity the tasks are skipped, but updateUI still runs and shows
                // whatever is already cached.
                if(getActivity() != null) {
                    StudentDetailsTask _mDetailsTask = new StudentDetailsTask(getActivity());
                    _mDetailsTask.run();

                    StudentAccountTast _studentAccountTast = new StudentAccountTast(getActivity());
                    _studentAccountTast.run();
                }
                // updateUI reads its values from kvCache rather than from the tasks' objects, so
                // the screen shows what is stored under the two keys when it runs.
                updateUI();
                runningApi = false;
            }
        });
    }

    /**
     * Fills the views on the root view's message queue; it does nothing when the fragment has no
     * view.
     */
    void updateUI(){
        if(getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // An empty default means a missing key is treated like an empty entry: the
                    // field keeps its previous parsed value instead of being cleared.
                    String _detailsString = Lite.kvCache.read(Keys.KEY_STUDENTDETAILS, "");
                    String _studentAccount = Lite.kvCache.read(Keys.KEY_STUDENTACCOUNT, "");
                    // For example, when only the account is cached, the avatar and nickname
                    // update, the four counters keep their old text, and the spinner still stops.
                    if(!TextUtils.isEmpty(_detailsString)) {
                        mStudentDetails = JSON.parseObject(_detailsString, StudentDetails.class);
                    }
                    if(!TextUtils.isEmpty(_studentAccount)) {
                        mStudentAccount = JSON.parseObject(_studentAccount, StudentAccount.class);
                    }
                    if(mStudentAccount != null) {
                        Uri _uri = UriCompat.parseTeacherAvatarUri(mStudentAccount.getAvatar());
                        if (sdvmineUserPhoto != null) {
                            sdvmineUserPhoto.setImageURI(_uri);
                        }
                        if (tv_mine_name != null) {
                            tv_mine_name.setText(mStudentAccount.getNickname());
                        }
                    }
                    if(mStudentDetails != null){
                        if(tv_sykc_num != null){
                            tv_sykc_num.setText(mStudentDetails.getConsumed_lesson_points());
                        }
                        if(tv_dsk_num != null){
                            tv_dsk_num.setText(mStudentDetails.getClass_remaining());
                        }
                        if(tv_syks_num != null){
                            tv_syks_num.setText(mStudentDetails.getLesson_points_left());
                        }
                        if(tv_jifen_num != null){
                            tv_jifen_num.setText(mStudentDetails.getRemaining_credits());
                        }
                    }

                    // Every pass through updateUI stops the spinner, whether or not any data was
                    // found.
                    if(mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    @OnClick(R.id.tv_account_exit)
    void exitAccount(){
        // The application's exitAccount runs first, and then the hosting activity finishes.
        RalbeRenApplicon _app = RalbeRenApplicon.getInstance();
        _app.exitAccount();

        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field. Runnables posted earlier can still run
        // afterwards, which is why updateUI and onRefresh check each view for null.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
