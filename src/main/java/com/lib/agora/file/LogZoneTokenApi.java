/*
 * Retrofit declaration of the upload-token request: a form-encoded POST whose user, time and key
 * fields are built and signed by LogTokenTask.
 */
package com.lib.agora.file;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogZoneTokenApi {
    @FormUrlEncoded
    @POST("/QiniuServer-Api-getApplicationLogUptoken")
    Call<JSONObject> zoneToken(@Field("user") String user, @Field("time") String time, @Field("key") String key);
}
