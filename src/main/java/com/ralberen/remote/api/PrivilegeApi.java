/*
 * Declares Retrofit Calls for privileges: a paged list filtered by uni_type, and the details of
 * one privilege chosen by pid.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.entity.PrivilegeEntity;
import com.ralberen.okface.entity.RegisterDataEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The detail call's result is typed as RegisterDataEntity, not PrivilegeEntity.
 */
public interface PrivilegeApi {
    /**
     * The page is passed as a String, unlike the int page numbers used elsewhere.
     */
    @FormUrlEncoded
    @POST("/app/interface/privilege/index")
    Call<Result<ResultData<PrivilegeEntity>>> index(@Field("uni_type") String uni_type,@Field("page") String page);

    /**
     * 特权详情
     * @param pid
     */
    @FormUrlEncoded
    @POST("/app/interface/privilege/details")
    Call<Result<RegisterDataEntity>> details(@Field("pid") String pid);

}
