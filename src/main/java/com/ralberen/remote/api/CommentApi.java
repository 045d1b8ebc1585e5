/*
 * Declares Retrofit Calls for commenting on teachers. Some read data: a teacher's grade, a
 * comment's detail, the tags for a given score, and the anonymous tags. Others submit a named or
 * anonymous comment for a lesson. Both submit methods use a raw Result with no type parameter, so
 * they carry no typed payload. Scores and the tag list are sent as strings.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.result.CommentViewData;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultTagData;
import com.ralberen.okface.result.TagData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * get_grade returns a bare JSONObject, not wrapped in Result. The other methods wrap their payload
 * in Result.
 */
public interface CommentApi {
    /**
     * 获取老师班级
     */
    @FormUrlEncoded
    @POST("/app/interface/comment/get_grade")
    Call<JSONObject> get_grade(@Field("id") String id);

    /**
     * 获取老师评价详细
     */
    @FormUrlEncoded
    @POST("/app/interface/comment/comment_view")
    Call<Result<CommentViewData>> comment_view(@Field("id") String id);

    /**
     * 评价老师
     */
    @FormUrlEncoded
    @POST("/app/interface/comment/commentsubmit")
    Call<Result> commentsubmit(@Field("lessionid") String lessionid, @Field("score") String score,
                               @Field("comment") String comment, @Field("tags") String tags);

    /**
     * 获取标签
     */
    @FormUrlEncoded
    @POST("/app/interface/comment/get_tag")
    Call<Result<ResultTagData>> get_tag(@Field("score") String score);

    /**
     * 获取匿名标签
     */
    @POST("/app/interface/comment/anonymous_tag")
    Call<Result<TagData>> anonymous_tag();

    /**
     * 匿名提交
     */
    @FormUrlEncoded
    @POST("/app/interface/comment/anonymous_submit")
    Call<Result> anonymous_submit(@Field("lessionid") String lessionid, @Field("score1") String score1,
                                  @Field("score2") String score2, @Field("score3") String score3, @Field("tags") String tags);

}
