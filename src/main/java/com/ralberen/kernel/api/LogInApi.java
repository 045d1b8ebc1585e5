/*
 * Declares Retrofit endpoints for login, logout and the welcome-image lookup used at startup. Each
 * is a POST that asks for no caching; login and image lookup send form fields, and their responses
 * arrive in the shared Result wrapper.
 */
package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.remote.entity.WelcomeEntity;
import com.ralberen.remote.result.Result;
import com.ralberen.remote.result.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface LogInApi {

    /**
     * Wire keys follow the annotations, not the parameter names: token is sent as "code" and
     * device as "client".
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/login/login_v2")
    public Call<Result<AccountItem>> login2(@Field("mobile") String mobile, @Field("code") String token,
                                            @Field("client") String device, @Field("webrtc") String webrtc);

    /**
     * @param sw 屏幕宽度
     * @param sh 屏幕高度
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/Welcome/get_images_v2")
    public Call<Result<ResultData<WelcomeEntity>>> get_images_v2(@Field("uid") String uid, @Field("theme") String theme, @Field("sw") String sw,
                                                                 @Field("sh") String sh, @Field("uniacid") String uniacid, @Field("appstyle") String appstyle);


    /**
     * Takes no parameters and sends no form fields, so nothing in this declaration says which
     * session to end.
     */
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/login/logout")
    public Call<JSONObject> logout();

}
