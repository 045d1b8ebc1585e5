/*
 * Declares Retrofit endpoints for lessons: cancellation checks and submissions, editing a lesson's
 * grade, check-in, and paged lists of classes and learning history. Single-lesson cancellation has
 * a confirm call and a submit call that both take lesson_id. Group cancellation has confirm,
 * confirm2 and confirm3 queries, and a submit that takes the same lesselid string as confirm2. To
 * edit a lesson, a caller can first load the grades allowed for that lesson_id and then send the
 * chosen grade_id and grade_unit. The interface does not enforce any of these orders.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.AuditionEntity;
import com.ralberen.okface.entity.GetGradesEntity;
import com.ralberen.okface.entity.GroupConfirmCancel;
import com.ralberen.okface.entity.LessonsHistoryEntity;
import com.ralberen.okface.result.CancelLessons;
import com.ralberen.okface.result.CancelStatus;
import com.ralberen.okface.result.GroupCancelData;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Return types are mixed. Some methods return a Call, which the caller executes or enqueues.
 * Others return an Observable, which sends the request when subscribed. The two permission queries
 * return a bare JSONObject, and the submit, edit and check-in methods use a raw Result with no
 * typed payload. The paged lists send page_num as an int. edit_lesson's path has no leading slash,
 * so Retrofit resolves it against the base URL's path rather than the host root.
 */
public interface LessonsApi {
    /**
     * 查询取消课程权限
     */
    @POST("/app/interface/lessons/get_all_cancel_chance")
    Call<JSONObject> get_all_cancel_chance();

    /**
     * 取消课程
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/cancel_class")
    Call<Result<CancelStatus>> cancel_class(@Field("lesson_id") String lesson_id);

    /**
     * 获取试听课列表
     */
    @POST("/app/interface/lessons/trial_lesson_list")
    Observable<Result<ResultData<AuditionEntity>>> trial_lesson();

    /**
     * 获取单节课取消权限
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/cancel_per_class_confirm")
    Call<Result<CancelLessons>> cancel_per_class_confirm(@Field("lesson_id") String lesson_id);

    /**
     * 取消单节课
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/cancel_per_class_submit")
    Observable<Result> cancel_per_class_submit(@Field("lesson_id") String lesson_id);

    /**
     * 获取类型取消权限
     */
    @POST("/app/interface/lessons/get_cancel_chance")
    Call<JSONObject> get_cancel_chance();

    /**
     * 获取取消课程类型
     */
    @POST("/app/interface/lessons/cancel_per_group_confirm")
    Observable<Result<GroupCancelData>> cancel_per_group_confirm();

    /**
     * 获取周几上周几
     */
    @POST("/app/interface/lessons/cancel_per_group_confirm3")
    Call<Result<JSONObject>> cancel_per_group_confirm3();

    /**
     * 获取具体周几上周几分组数据
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/cancel_per_group_confirm2")
    Observable<Result<GroupConfirmCancel>> cancel_per_group_confirm2(@Field("lesselid") String lesselid);

    /**
     * 按组取消课程
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/cancel_per_group_submit")
    Observable<Result> cancel_per_group_submit(@Field("lesselid") String lesselid);

    /**
     * 修改课程
     */
    @FormUrlEncoded
    @POST("app/interface/lessons/edit_lesson_v2")
    Observable<Result> edit_lesson(@Field("lesson_id") String lesson_id, @Field("grade_unit") String grade_unit, @Field("grade_id") String grade_id);

    /**
     * 未上课程列表
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_untaken_classes")
    Call<Result<ResultData<AttendClassEntity>>> get_untaken_classes(@Field("page_num") int pagenum);

    /**
     * 已上课程列表
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_taken_classes_v2")
    Call<Result<ResultData<AttendClassEntity>>> get_taken_classes(@Field("page_num") int pagenum);

    /**
     * 取消可补课列表
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_cancelled_mk_classes")
    Call<Result<ResultData<AttendClassEntity>>> get_cancelled_mk_classes(@Field("page_num") int pagenum);

    /**
     * 取消不可补课课程列表
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_cancelled_no_mk_ind_classes")
    Call<Result<ResultData<AttendClassEntity>>> get_cancelled_no_mk_ind_classes(@Field("page_num") int pagenum);

    /**
     * 取消不可补课班课列表
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_cancelled_no_mk_grp_classes")
    Call<Result<ResultData<AttendClassEntity>>> get_cancelled_no_mk_grp_classes(@Field("page_num") int pagenum);

    /**
     * 获取修改课程可选的班级
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_grades_for_edit")
    Observable<Result<ResultData<GetGradesEntity>>> get_grades_edit(@Field("lesson_id") String lesson_id);

    /**
     * 学习轨迹
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/get_lesson_point_history")
    Call<Result<ResultData<LessonsHistoryEntity>>> get_lesson_point_history(@Field("page_num") int page_num, @Field("type") String type);

    /**
     * 学生签到
     */
    @FormUrlEncoded
    @POST("/app/interface/lessons/check_in_student")
    Observable<Result> check_in_student(@Field("lesson_id") String lesson_id);
}
