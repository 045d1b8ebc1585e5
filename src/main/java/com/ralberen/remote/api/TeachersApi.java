/*
 * Declares Retrofit endpoints for teachers. Three methods post to get_all_teachers_v2 with
 * different field sets: page only, page plus name_id, or any map. There is also a JSON-data
 * variant, along with teacher details, paged comments and a favourite toggle. List results come
 * back as TeachersResult, not wrapped in Result.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.entity.TeacherCommentEntity;
import com.ralberen.okface.entity.TeachersDetailsEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.okface.result.TeachersResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The two get_all_teachers overloads send the same path and differ only in whether name_id is
 * included. A null name_id is left out of the form, which makes the request the same as the
 * one-argument form.
 */
public interface TeachersApi {
    /**
     * 获取推荐老师
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/get_all_teachers_v2")
    Call<TeachersResult> get_all_teachers(@Field("page_num") int page_num, @Field("name_id") String name_id);
    /**
     * 获取预约老师
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/get_all_teachers_v2")
    Call<TeachersResult> get_all_teachers(@Field("page_num") int page_num);

    /**
     * This method sends each map entry as a form field, so it can carry any combination of the
     * fields above. A null key or value throws.
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/get_all_teachers_v2")
    Call<TeachersResult> get_all_teachers_maps(@FieldMap Map<String, String> maps);

    /**
     * 老师Json解析
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/get_all_teachers_json_v2")
    Observable<TeachersResult> get_all_teachers_jsonRx(@Field("data") String data);

    /**
     * 获取老师详细信息
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/get_teacher_details")
    Call<Result<TeachersDetailsEntity>> get_teacher_details(@Field("teacher_id") String teacher_id);

    /**
     * 获取老师详细评论
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/get_teacher_comments")
    Call<Result<ResultData<TeacherCommentEntity>>> get_teacher_comments(@Field("teacher_id") String teacher_id, @Field("page_num") int page_num);

    /**
     * 收藏
     */
    @FormUrlEncoded
    @POST("/app/interface/teachers/toggle_favorite_teacher")
    Observable<Result> toggle_favorite_teacher(@Field("teacher_id") String teacher_id);
}
