/*
 * Declares the pre-submit checks that POST to submit_booking/confirm. Each one takes the same
 * fields as the matching submit_booking variant in BookingApi, and each returns its answer as a
 * JSONObject inside Result.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.result.Result;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * All three methods share one path. The server receives different fields depending on which method
 * is called.
 */
public interface ConfirmApi {
    /**
     * Sends teacher_id, day and time, the same fields as BookingApi.submit_bookingToB. The makeup
     * variant below uses "date" instead of "day".
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking/confirm")
    Observable<Result<JSONObject>> confirmToB(@Field("teacher_id") String teacherId, @Field("day") String day,
                                              @Field("time") String time);

    /**
     * 补课前确认到B
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking/confirm")
    Observable<Result<JSONObject>> confirmToMakeup(@Field("teacher_id") String teacherId,@Field("lesson_id") String lessonId
    ,@Field("book_type") String bookType, @Field("date") String date,@Field("time") String time);
    /**
     * 预约前确认到C
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking/confirm")
    Observable<Result<JSONObject>> confirmToC(@Field("data") String data);
}
