/*
 * Declares the package-private Retrofit endpoints for client version checks, which SimpleApiClient
 * builds through RetrofitCompat.buildRtsApi with a seconds timestamp and an MD5 token.
 */
package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.remote.result.ResultList;
import com.ralberen.remote.version.WebAppInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface VersionApi {

    /**
     * A GET with every value in the query string; unlike h5AppList, it sets no no-cache header.
     * clientType and apiLevel are sent as integers.
     */
    @GET("/interface/clientVersion/show")
    Call<JSONObject> checkVersion(
            @Query("token") String token,
            @Query("user") String user,
            @Query("time") String time,
            @Query("clientType") int clientType,
            @Query("versionName") String versionName,
            @Query("versionCode") String versionCode,
            @Query("pkgId") String pkgId,
            @Query("buildType") String buildType,
            @Query("apiLevel") int api,
            @Query("uid") String uid,
            @Query("account") String account
    );


    /**
     * @param token    Md5(user+time+key)   Md5(user, time, key)
     * @param osType   android
     * @param hyVersion 混合版本号
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/interface/clientVersion/h5AppShow")
    Call<ResultList<WebAppInfo>> h5AppList(@Field("token") String token, @Field("user") String user, @Field("time") String time,
                                           @Field("osType") String osType, @Field("appType") String appType,@Field("hyVersion") int hyVersion);

}
