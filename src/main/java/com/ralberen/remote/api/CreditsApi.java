/*
 * Declares Retrofit Calls for the points module. They cover paged credit history, the goods
 * catalogue, exchanging goods in person, reading and updating recipient details for mailed goods,
 * and lists of pending and received goods. Paged endpoints take an int pagenum, sent as its
 * decimal string. Endpoints with nothing to return use a raw Result.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.result.ExchangeData;
import com.ralberen.okface.result.IntegralData;
import com.ralberen.okface.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @Desc 积分模块, 我的积分
 */
public interface CreditsApi {

    /**
     * This is an overload of get_credits with the same path. It sends only "end" and "pagenum", so
     * the request carries no start bound.
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/get_credits")
    Call<Result<IntegralData>> get_credits(@Field("end") String d_end, @Field("pagenum") int pagenum);

    /**
     * This overload adds "start", giving a start and end range. Java picks the overload by
     * argument count. A null start is left out of the form, which makes the request the same as
     * the two-argument version.
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/get_credits")
    Call<Result<IntegralData>> get_credits(@Field("start") String d_start,@Field("end") String d_end, @Field("pagenum") int pagenum);

    /**
     * 上门兑换
     * @param id
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/buy_goods")
    Call<Result> buy_goods(@Field("id") String id);

    /**
     * 邮寄兑换
     * @param id 收货人Id
     * @param realname 收货人姓名
     * @param mobile 收货人电话
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/update_recipient_information")
    Call<Result> update_recipient_information(@Field("tid") String id, @Field("realname") String realname,@Field("mobile") String mobile);

    /**
     * @desc 获取收货人信息
     * @param tid 收货人Id 修改修改的时候需要传入tid
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/recipient_information")
    Call<Result<JSONObject>> recipient_information(@Field("tid") String tid);

    /**
     * Returns a page of goods as ExchangeData, the same type as the pending and received lists
     * below.
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/get_goods")
    Call<Result<ExchangeData>> get_goods(@Field("pagenum") int pagenum);


    /***
     * 待收货
     * @param pagenum
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/not_received_goods")
    Call<Result<ExchangeData>> not_received_goods(@Field("pagenum") int pagenum);

    /**
     * 已领取
     * @param pagenum
     */
    @FormUrlEncoded
    @POST("/app/interface/credits/received_goods")
    Call<Result<ExchangeData>> received_goods(@Field("pagenum") int pagenum);


}
