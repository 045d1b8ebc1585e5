/*
 * Retrofit form POST that sends user, time and key fields to request an upload token, returned as
 * a JSON object.
 */
package com.chat.kit.file;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ImageFileZoneTokenApi {

    @FormUrlEncoded
    @POST("/QiniuServer-Api-getPictureUptoken")
    Call<JSONObject> zoneToken(@Field("user")String user, @Field("time")String time, @Field("key")String token);

}
