package com.ralberen.remote.api;

import com.ralberen.model.Account;
import com.ralberen.okface.result.RegisterData;
import com.ralberen.okface.result.Result;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogInApi {

    /**
     * 获取登录验证码
     */
    @FormUrlEncoded
    @POST("/app/interface/login/requestcode")
    Observable<Result> requestcodeRx(@Field("mobile") String mobile);

    /**
     * 获取注册验证码
     */
    @FormUrlEncoded
    @POST("/app/interface/login/requestregcode")
    Call<Result> requestregcode(@Field("mobile") String mobile);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/app/interface/login/register")
    Call<Result<RegisterData>> register(@Field("mobile") String mobile, @Field("realname") String realname,
                                        @Field("code") String code, @Field("level") String level);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/app/interface/login/login")
    Call<Result<Account>> login(@Field("mobile") String mobile, @Field("salt") String salt);
}
