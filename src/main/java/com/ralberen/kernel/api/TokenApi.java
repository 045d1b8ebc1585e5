/*
 * Declares Retrofit form-POST endpoints that hand out upload and session tokens. SimpleApiClient
 * builds each one against a base URL it chooses and passes the signing fields. Every method sends
 * its fields URL-encoded and sets Cache-Control to no-cache.
 */
package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.remote.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TokenApi {
    /**
     * This path has no leading slash, so Retrofit resolves it under the base URL's path; the paths
     * below start with "/" and resolve from the host root.
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("Common-Upload-getUptoken")
    Call<JSONObject> commonUploadGetUptoken(
            @Field("token") String token,
            @Field("user") String user,
            @Field("time") String time,
            @Field("bucket") String bucket);

    /**
     * In SimpleApiClient the field named key receives the MD5 digest and the field named user
     * receives the getTokenUser value.
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/Agoraio-Api-getChannelTokenV3")
    Call<Result<JSONObject>> doChannelTokenV2(
            @Field("user") String user,
            @Field("time") String time,
            @Field("key") String key,
            @Field("uid") String uid,
            @Field("channelname") String channelname,
            @Field("account") String phoneNumber);

    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/Agoraio-Api-getTokenV3")
    Call<Result<JSONObject>> doToken(
            @Field("user") String user,
            @Field("time") String time,
            @Field("key") String key,
            @Field("account") String phoneNumber);

    /**
     * Same fields as doToken; only the endpoint differs.
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/Agoraio-Api-getRtmToken")
    Call<Result<JSONObject>> doRtmTokenEncryption(
            @Field("user") String user,
            @Field("time") String time,
            @Field("key") String key,
            @Field("account") String phoneNumber);

    /**
     * Sent with a fixed user name and a timestamp supplied by the caller of
     * tokenQiniuImPictureBucket.
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/QiniuServer-Api-getPictureUptoken")
    Call<JSONObject> tokenChatPicture(@Field("user") String user,
                                      @Field("time") String time,
                                      @Field("key") String key);

    /**
     * The account field is filled from AccountCompat.getAccount, not from a phone number.
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/Tencent-Api-getToken")
    Call<JSONObject> tokenTencentTimSdk(@Field("user") String user,
                                        @Field("time") String time,
                                        @Field("key") String key,
                                        @Field("account") String phoneNumber);


    /**
     * Signed like tokenChatPicture but with a millisecond timestamp taken at call time.
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/QiniuServer-Api-getApplicationLogUptoken")
    Call<JSONObject> tokenAppLoggerFile(@Field("user") String user,
                                        @Field("time") String time,
                                        @Field("key") String key);

}
