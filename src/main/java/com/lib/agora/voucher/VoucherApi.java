/*
 * Retrofit declarations for the three token requests that VoucherTask makes. Each is a
 * form-encoded POST carrying the signing triple of user, time and MD5 key, plus either an account
 * or a uid and channel name. Each returns a Result wrapping a JSON object whose "token" field
 * VoucherTask reads.
 */
package com.lib.agora.voucher;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VoucherApi {
    @FormUrlEncoded
    @POST("/Agoraio-Api-getToken")
    Call<Result<JSONObject>> doToken(@Field("user") String user, @Field("time") String time, @Field("key") String key, @Field("account") String account);

    @FormUrlEncoded
    @POST("/agoraio/agora/DynamicKey5json.php")
    Call<Result<JSONObject>> doDynamicKey5(@Field("user") String user, @Field("time") String time, @Field("key") String key, @Field("uid") String uid, @Field("channelname") String channelname);

    @FormUrlEncoded
    @POST("/Agoraio-Api-generateMediaChannelKeyFour")
    Call<Result<JSONObject>> doDynamicKey4(@Field("user") String user, @Field("time") String time, @Field("key") String key, @Field("uid") String uid, @Field("channelname") String channelname);

}
