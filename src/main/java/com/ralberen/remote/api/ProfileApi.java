/*
 * Declares Retrofit Calls that read the remaining points count and update student fields from a
 * caller-built map.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.result.NumsData;
import com.ralberen.okface.result.Result;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * update_student converts each map value to a string with toString. A null key or value makes
 * Retrofit throw.
 */
public interface ProfileApi {
    /**获取剩余积分和球的数量
     */
    @POST("/app/interface/profile/num_points")
    Call<Result<NumsData>> num_points();

    /**
     * 更新学生信息
     */
    @FormUrlEncoded
    @POST("/app/interface/profile/update_student")
    Call<Result> update_student(@FieldMap Map<String, Object> params);

}
