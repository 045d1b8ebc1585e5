/*
 * Shows a student's home screen: a header with avatar, name, school, class and student id, and a
 * tree of rows for messages, a course calendar, the next class, the last class and online
 * shopping. A loader runnable, started through post(runnable), pull-to-refresh or a successful
 * lesson cancel, fetches the next class, last class and calendar lessons with blocking Retrofit
 * calls into shared fields, then posts EVENT_UNTAKEN. The EventBus subscriber handles that event
 * on the main thread: it rebuilds the tree and header from those fields, clears runningApi and
 * stops the spinner. runningApi keeps a second refresh from starting while a load is in flight.
 */
package com.cytetor.quavovo.home.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.base.BaseFragment;
import com.cytetor.core.util.AccountCompat;
import com.cytetor.core.util.AutoSize;
import com.cytetor.core.util.DataUtil;
import com.cytetor.core.util.UriCompat;
import com.cytetor.core.util.Value;
import com.cytetor.core.view.OnListViewScrollListener;
import com.cytetor.quavovo.RalbeRenApplicon;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.buy.activity.PurchaseCourseActivity;
import com.cytetor.quavovo.course.cancel.CancelCoursePresenter;
import com.cytetor.quavovo.course.cancel.base.CancelPresenter;
import com.cytetor.quavovo.domain.apitask.StudentApiTask;
import com.cytetor.quavovo.home.viewholder.CalendarHolder;
import com.cytetor.quavovo.home.viewholder.HomeIconTreeItemHolder;
import com.cytetor.quavovo.home.viewholder.HomeProfileHolder;
import com.cytetor.quavovo.home.viewholder.LastClassHolder;
import com.cytetor.quavovo.home.viewholder.PreviousCoursesHolder;
import com.cytetor.quavovo.more.action.EditCourseAction;
import com.ralberen.Lite;
import com.ralberen.cache.Keys;
import com.ralberen.model.Account;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.StudentInfo;
import com.ralberen.okface.result.CalendarData;
import com.ralberen.okface.result.CalendarLessonInfo;
import com.ralberen.okface.result.CalendarLessonItem;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.HomePageApi;
import com.ralberen.res.event.EventCompat;
import com.ralberen.res.event.EventMessage;
import com.ralberen.res.view.StrokeTextView;
import com.ralberen.task.ApiCall;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.quavovo.dialog.BuyIntegralDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
    OnListViewScrollListener.ScrollCall {
  private Unbinder unbinder;
  /**
   * onMessageEvent compares by identity, so only this exact instance triggers a rebuild; other
   * EventMessage objects on the bus, including another HomeFragment's own instance, are ignored.
   */
  private EventMessage EVENT_UNTAKEN = new EventMessage();
  @BindView(R.id.swipe_refresh)
  SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.iv_background)
  SimpleDraweeView headlerBackground;
  //头像
  @BindView(R.id.iv_home_user_photo)
  SimpleDraweeView sdvUserPhoto;
  /**
   * Raw calendar header title from the last calendar response that carried data; it stays null
   * until then, which leaves the calendar row subtitle empty.
   */
  private String mCalendarTitle;
  @BindView(R.id.home_tree_layout)
  LinearLayout tree_layout;

  StudentInfo mStudentInfo;

  AndroidTreeView mAndroidTreeView;

  /**
   * Both nodes are recreated on every setupTreeView, and setupLastClass and setupPreviousCourses
   * attach their panels to them, so they must be assigned before those calls.
   */
  TreeNode mLassClass;
  TreeNode mPreviousCourses;

  /**
   * Next class from get_next_class; it becomes null when the request fails or errcode is not 200,
   * which shows the "nothing" text and leaves the row with no child panel.
   */
  AttendClassEntity untakenAttend;

  /**
   * Last class from get_last_class, with the same null rules; null makes its row's visibility
   * argument GONE.
   */
  AttendClassEntity lastClassAttend;

  @BindView(R.id.tv_name)
  StrokeTextView tv_name;
  @BindView(R.id.tv_region)
  StrokeTextView tv_region;
  @BindView(R.id.tv_class)
  StrokeTextView tv_class;
  @BindView(R.id.tv_student_id)
  StrokeTextView tv_student_id;

  @BindView(R.id.top_panel_layout)
  RelativeLayout top_panel_layout;

  OnListViewScrollListener onListViewScrollListener;

  /**
   * Set in onViewCreated before the first setupTreeView, which passes it to every row holder.
   */
  int treeItemHeight;

  HomeProfileHolder mLassClassHoloer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_home, container, false);
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lasts from onCreate to onDestroy, longer than the bound views, so events can
    // arrive after onDestroyView and must check for unbound views.
    EventBus.getDefault().register(this);
    // Passes this fragment as the ScrollCall callback; the same object is later set as the swipe
    // refresh listener.
    onListViewScrollListener = new OnListViewScrollListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    View _view = getView();

    // Binding must happen before any access to the @BindView fields below.
    unbinder = ButterKnife.bind(this, _view);
    // The height AutoSize gives for the 480 value is written into the top panel's existing layout
    // params.
    final AutoSize.Size _topSize = AutoSize.autoSize(getActivity(), 0, 480);
    ViewGroup.LayoutParams _topParams = top_panel_layout.getLayoutParams();
    _topParams.height = _topSize.height;

    final AutoSize.Size _treeItemSize = AutoSize.autoSize(getActivity(), 0, 180);
    treeItemHeight = _treeItemSize.height;

    // Snapshot read once here; setupHeaderView, also run after every load, reads this field.
    mStudentInfo = RalbeRenApplicon.getInstance().getStudentInfo();
    // Builds the tree and header first with whatever the fields hold (nothing on first show), then
    // starts the load that fills them.
    setupTreeView();
    setupHeaderView();
    post(runnable);

    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setOnRefreshListener(onListViewScrollListener);
    }
  }

  @Override
  public void onMore() {

  }

  @Override
  public void onViewRefresh() {
    super.onViewRefresh();
    // onViewRefresh can be called without a view; refreshing then would touch unbound fields.
    if (getView() != null) {
      onRefresh();
    }
  }

  @Override
  public void onRefresh() {
    // While a load is in flight, only the spinner is stopped, so two loaders never write the
    // shared fields at once.
    if (runningApi) {
      if (mSwipeRefreshLayout != null) {
        mSwipeRefreshLayout.setRefreshing(false);
      }
      return;
    }

    post(runnable);
  }

  /**
   * With student info it shows the student's avatar and hides each text row whose value is empty;
   * without it, only the default avatar and banner are set and the text views keep their previous
   * content.
   */
  void setupHeaderView() {
    if (mStudentInfo != null) {
      final Uri _uri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap.ic_image_min_banner);
      final Uri _userURI = UriCompat.parseTeacherAvatarUri(mStudentInfo.getStudent_avatar());
      sdvUserPhoto.setImageURI(_userURI);
      headlerBackground.setImageURI(_uri);

      if (TextUtils.isEmpty(mStudentInfo.getStudent_nickname())) {
        tv_name.setVisibility(View.GONE);
      } else {
        tv_name.setText(mStudentInfo.getStudent_nickname());
        tv_name.setVisibility(View.VISIBLE);
      }

      if (TextUtils.isEmpty(mStudentInfo.getSchool_name())) {
        tv_region.setVisibility(View.GONE);
      } else {
        tv_region.setText(mStudentInfo.getSchool_name());
        tv_region.setVisibility(View.VISIBLE);
      }

      if (TextUtils.isEmpty(mStudentInfo.getGroup_name())) {
        tv_class.setVisibility(View.GONE);
      } else {
        tv_class.setText(mStudentInfo.getGroup_name());
        tv_class.setVisibility(View.VISIBLE);
      }

      // The student id is inserted into the t_student_id format string.
      String sid = String.format(getString(R.string.t_student_id), mStudentInfo.getStudent_id());
      tv_student_id.setText(sid);
    } else {
      final Uri _uri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap
          .ic_image_min_banner);
      final Uri _defaultUri = UriCompat.buildTeacherAvatarDefault(getActivity(), R.mipmap
          .ic_user_avator);
      sdvUserPhoto.setImageURI(_defaultUri);
      headlerBackground.setImageURI(_uri);
    }
  }

  /**
   * Clears tree_layout and rebuilds all five rows from the current fields; a new AndroidTreeView
   * is created each time, so nothing of the previous tree view is reused.
   */
  void setupTreeView() {
    tree_layout.removeAllViews();

    getResources();
    final int _lineColor = ContextCompat.getColor(getActivity(), R.color.home_tree_line);

    tree_layout.setVisibility(View.VISIBLE);

    // -1 is MATCH_PARENT; the divider lines are full width and 1dp high.
    LinearLayout.LayoutParams _lineParams = new LinearLayout.LayoutParams(-1, Value.dp2px
        (getContext(), 1));
    View _mToplineView = new View(getActivity());
    View _mBottomlineView = new View(getActivity());
    _mToplineView.setBackgroundColor(_lineColor);
    _mBottomlineView.setBackgroundColor(_lineColor);

    TreeNode root = TreeNode.root();
    SimpleDateFormat format = new SimpleDateFormat(getString(R.string.yyyy_n_mm_y));
    SimpleDateFormat formatClass = new SimpleDateFormat(getString(R.string.time));
    //消息通知
    TreeNode treeNodeMessage = new TreeNode(new HomeIconTreeItemHolder.IconTreeItem(R.mipmap
        .ic_tree_message, getString(R.string.message_notice),
        getString(R.string.message_notice_sub_title))).setViewHolder(new HomeProfileHolder
        (getActivity(), treeItemHeight, View.GONE, 0));

    //课程日历
    String calendarTitme = "";
    // The title is parsed into a Date and reformatted with the yyyy_n_mm_y pattern for the
    // calendar row's subtitle.
    if (mCalendarTitle != null) {
      Date _date = Value.dateToStamp(mCalendarTitle);
      calendarTitme = format.format(_date);
    }

    //课程日历
    TreeNode calendar = new TreeNode(new HomeIconTreeItemHolder.IconTreeItem(R.mipmap.ic_tree_calendar,
        getString(R.string.course_calendar), calendarTitme))
        .setViewHolder(new HomeProfileHolder(getActivity(), treeItemHeight, 0));

    //最新待上的课程
    String _dskc_time = getString(R.string.nothing);
    // INVISIBLE keeps the space of what the holder shows with this value, unlike GONE used for the
    // last-class row.
    int show_dskc = View.INVISIBLE;

    if (untakenAttend != null) {
      String _ftime = DataUtil.formatDataPHP(untakenAttend.getTalktime(), formatClass);
      // An empty formatted time keeps the "nothing" text, but the row still becomes VISIBLE
      // because a next class exists.
      if (!TextUtils.isEmpty(_ftime)) {
        _dskc_time = _ftime;
      }

      show_dskc = View.VISIBLE;
    }

    mLassClassHoloer = new HomeProfileHolder(getActivity(), treeItemHeight, show_dskc, 0);
    mLassClass = new TreeNode(new HomeIconTreeItemHolder.IconTreeItem(R.mipmap.ic_tree_dskc,
        getString(R.string.last_class), _dskc_time))
        .setViewHolder(mLassClassHoloer);

    //最后上过的课程
    String _yskc_time = getString(R.string.nothing);
    // Unlike the next-class row, the formatted time is used even if empty, and a missing class
    // gives GONE.
    int
        showLastClassArray = View.VISIBLE;

    if (lastClassAttend != null) {
      _yskc_time = DataUtil.formatDataPHP(lastClassAttend.getTalktime(), formatClass);
    } else {
      showLastClassArray = View.GONE;
    }

    mPreviousCourses = new TreeNode(new HomeIconTreeItemHolder.IconTreeItem(R.mipmap.ic_tree_yskc,
        getString(R.string.previous_courses), _yskc_time))
        .setViewHolder(new HomeProfileHolder(getActivity(), treeItemHeight, showLastClassArray, 0));

    TreeNode _mOnlineShopping = new TreeNode(new HomeIconTreeItemHolder.IconTreeItem(R.mipmap.ic_tree_zxgk,
        getString(R.string.online_shopping), ""))
        .setViewHolder(new HomeProfileHolder(getActivity(), treeItemHeight, View.GONE, 4));

    // ToC accounts open PurchaseCourseActivity titled with online_shopping; ToB, ToS and every
    // other account get the same non-cancelable dialog whose OK button only dismisses it.
    _mOnlineShopping.setClickListener(new TreeNode.TreeNodeClickListener() {
      @Override
      public void onClick(TreeNode node, Object value) {
        Account _account = RalbeRenApplicon.getInstance().getAccount();
        if (AccountCompat.isToC(_account)) {
          Intent _intent = new Intent(getActivity(), PurchaseCourseActivity.class);
          _intent.putExtra(Keys.KEY_TITLE, getString(R.string.online_shopping));
          startActivity(_intent);
        } else if (AccountCompat.isToB(_account) || AccountCompat.isToS(_account)) {
          BuyIntegralDialog _dialog = new BuyIntegralDialog(getActivity());
          _dialog.setAnimationEnable(true);
          _dialog.setTitleVisibility(View.GONE);
          _dialog.setContentText(getString(R.string.buy_online_shopping));
          _dialog.setCancelable(false);
          _dialog.setColor(Color.WHITE);
          _dialog.setShowImage(false);
          _dialog.setNegativeListener(R.string.action_ok, new BuyIntegralDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog dialog) {
              dialog.dismiss();
            }
          });
          _dialog.show();
        } else {
          BuyIntegralDialog _dialog = new BuyIntegralDialog(getActivity());
          _dialog.setAnimationEnable(true);
          _dialog.setTitleVisibility(View.GONE);
          _dialog.setContentText(getString(R.string.buy_online_shopping));
          _dialog.setCancelable(false);
          _dialog.setColor(Color.WHITE);
          _dialog.setShowImage(false);
          _dialog.setNegativeListener(R.string.action_ok, new BuyIntegralDialog.OnNegativeListener() {
            @Override
            public void onClick(Dialog dialog) {
              dialog.dismiss();
            }
          });
          _dialog.show();
        }
      }
    });

    // Children are attached before the rows go under root and before AndroidTreeView wraps root.
    setupCalendar(calendar);

    setupLastClass();

    setupPreviousCourses();

    root.addChildren(treeNodeMessage, calendar, mLassClass, mPreviousCourses, _mOnlineShopping);

    mAndroidTreeView = new AndroidTreeView(getActivity(), root);
    mAndroidTreeView.setDefaultContainerStyle(R.style.HomeTreeNodeStyle, true);

    // Order gives a divider line above and below the tree.
    tree_layout.addView(_mToplineView, _lineParams);
    tree_layout.addView(mAndroidTreeView.getView());
    tree_layout.addView(_mBottomlineView, _lineParams);
  }

  /**
   * Maps a date string to that day's lessons, with lesson type "2" left out and days with no
   * remaining lessons omitted; the same map object is handed to every CalendarItem, so the
   * loader's clear and put change what the calendar holder sees.
   */
  HashMap<String, List<CalendarLessonInfo>> mCalendarLessonMap = new HashMap<>();

  void setupCalendar(TreeNode _tree) {
    TreeNode calendarNode = new TreeNode(new CalendarHolder
        .CalendarItem(mCalendarLessonMap, mCalendarTitle))
        .setViewHolder(new CalendarHolder(getActivity()));

    _tree.addChild(calendarNode);
  }

  //最新待上的课程 ----取消课和编辑课程
  void setupLastClass() {
    if (untakenAttend != null) {
      LastClassHolder _newLastClassHolder = new LastClassHolder(getActivity());
      final TreeNode _panel = new TreeNode(untakenAttend).setViewHolder(_newLastClassHolder);
      // Both listeners read the AttendClassEntity from the clicked view's tag.
      _newLastClassHolder.setCancelListner(cancelListener);
      _newLastClassHolder.setEditListener(editListener);

      // Guards against a second panel on the same node; a freshly built mLassClass is a leaf.
      if (mLassClass.isLeaf()) {
        mLassClass.addChild(_panel);
      }
    }
  }

  // 最后上过的课程
  void setupPreviousCourses() {
    if (lastClassAttend != null) {
      final TreeNode _panel = new TreeNode(lastClassAttend)
          .setViewHolder(new PreviousCoursesHolder(getActivity()));

      mPreviousCourses.addChild(_panel);
    }
  }

  /**
   * Set at the start of the runnable and cleared only when onMessageEvent handles EVENT_UNTAKEN
   * with views still bound.
   */
  boolean runningApi = false;
  // Loads next class, last class and calendar lessons, then posts EVENT_UNTAKEN to rebuild the tree
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      Context ctx = getActivity();
      runningApi = true;
      new StudentApiTask(getActivity()).run();
      try {
        // All three calls are executed with the blocking execute() before any field is written, so
        // an exception in any of them leaves all three fields as the previous load set them.
        HomePageApi _api = RetrofitCompat.buildApi(ctx, HomePageApi.class);
        Call<Result<AttendClassEntity>> call = _api.get_next_class();
        Call<Result<AttendClassEntity>> call2 = _api.get_last_class();
        Call<Result<CalendarData>> calendarCall = _api.get_classes();

        Response<Result<AttendClassEntity>> response = call.execute();
        Response<Result<AttendClassEntity>> response2 = call2.execute();
        Response<Result<CalendarData>> response3 = calendarCall.execute();

        // On failure the field is cleared rather than kept, so a failed load removes the class
        // row's panel.
        if (response.isSuccessful()) {
          Result<AttendClassEntity> _result = response.body();

          if (_result != null && _result.getErrcode() == 200) {
            untakenAttend = _result.getData();
          } else {
            untakenAttend = null;
          }
        } else {
          untakenAttend = null;
        }

        if (response2.isSuccessful()) {
          Result<AttendClassEntity> _result = response2.body();

          if (_result != null && _result.getErrcode() == 200) {
            lastClassAttend = _result.getData();
          } else {
            lastClassAttend = null;
          }
        } else {
          lastClassAttend = null;
        }

        // Unlike the class fields, a failed or empty calendar response keeps the previous map and
        // title; the map is cleared only when new data arrived. Example: day A with lessons of
        // type "1" and "2" maps to [type 1]; day B with only type "2" gets no entry.
        if (response3.isSuccessful()) {
          final Result<CalendarData> _result = response3.body();
          if (_result != null) {
            final CalendarData _mCalendarData = _result.getData();
            if (_mCalendarData != null) {
              if (mCalendarLessonMap != null) {
                mCalendarLessonMap.clear();
              }

              mCalendarTitle = _mCalendarData.getHeader_title();

              List<CalendarLessonItem> _list = _mCalendarData.getList();
              for (CalendarLessonItem _item : _list) {
                List<CalendarLessonInfo> _newlist = new ArrayList<>();
                List<CalendarLessonInfo> _copy = _item.getList();

                if (_copy != null) {
                  for (CalendarLessonInfo _itemInfo : _copy) {
                    // TextUtils.equals accepts null, so a lesson with no type is kept.
                    if (!TextUtils.equals(_itemInfo.getLessontype(), "2") ) {
                      _newlist.add(_itemInfo);
                    }
                  }
                }

                if (_newlist.size() > 0) {
                  mCalendarLessonMap.put(_item.getDate(), _newlist);
                }
              }
            }
          }
        }

        // The subscriber runs with ThreadMode.MAIN, so the rebuild happens on the main thread
        // whatever thread ran this.
        EventCompat.post(EVENT_UNTAKEN);
      } catch (Exception e) {
        e.printStackTrace();
        // Still hands control back to the main thread so the spinner stops and loading can run again.
        EventCompat.post(EVENT_UNTAKEN);
      }
    }
  };

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinding nulls the bound views; onMessageEvent checks tree_layout for null to skip events
    // that arrive after this.
    unbinder.unbind();
  }

  @Override
  public void onClick(View view) {
  }

  /**
   * Receives every EventMessage posted on the default bus, but acts only on this fragment's own
   * instance.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(EventMessage event) {
    if (tree_layout == null) return;

    if (event == EVENT_UNTAKEN) {
      setupTreeView();
      setupHeaderView();
      runningApi = false;
      if (mSwipeRefreshLayout != null) {
        mSwipeRefreshLayout.setRefreshing(false);
      }
    }
  }


  /**
   * Hands the tagged entity to EditCourseAction; nothing here reloads the home data afterwards.
   */
  View.OnClickListener editListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      AttendClassEntity _entity = (AttendClassEntity) v.getTag();
      EditCourseAction editCourseAction = new EditCourseAction(getActivity(), _entity);
      editCourseAction.onClick();
    }
  };

  /**
   * Set and reset inside the same onClick, so it only blocks a re-entrant call during that
   * method's synchronous part.
   */
  boolean mCanceled = false;

  View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mCanceled) return;
      mCanceled = true;

      AttendClassEntity _entity = (AttendClassEntity) v.getTag();
      String _type = _entity.getLesson_type();

      final CancelPresenter mCancelProcess = new CancelCoursePresenter(getActivity());
      mCancelProcess.setApiCall(new ApiCall() {
        // On a successful cancel the loader is scheduled again, which refreshes the next-class
        // row; errors are ignored and leave the screen as it was.
        @Override
        public void ok() {
          Lite.task.postRunnable(runnable);
        }

        @Override
        public void error(int code, String error) {

        }
      });

      // Lesson type "2", the same type the calendar leaves out, uses the ToC cancel call; every
      // other type, null included, uses runCancelApi.
      if(TextUtils.equals(_type, "2")){
        mCancelProcess.runCancelToCApi(_entity);
      }else{
        mCancelProcess.runCancelApi(_entity);
      }
      mCanceled = false;
    }
  };


}
