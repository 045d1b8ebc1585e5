/*
 * Declares one Retrofit Call that POSTs page_num and booking_type and gets back a paged ResultData
 * of SelectGradeEntity.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.entity.SelectGradeEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Its result type matches BookingApi.select_gradeToC, but this endpoint also filters by
 * booking_type.
 */
public interface BookingApiV2 {
    /**
     * 预约--选择课时
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/get_general_grade")
    Call<Result<ResultData<SelectGradeEntity>>> get_general_grade(@Field("page_num") int page_num, @Field("booking_type") String booking_type);
}
