package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * 阿波罗相关接口  首先请从环境管理页面获取appId和环境信息
 *
 */
public interface ApolloApi {

    /**
     * 从 Apollo 配置中心获取最新配置
     */
    @GET("/configfiles/json/{appid}/default/application")
    @Headers("Cache-Control: no-cache")
    public Call<JSONObject> configfiles(@Path("appid") String appId);

    /**
     * 反向代理的地址
     */
    @GET("/configfiles/json/{appid}/default/devclient.api_list")
    @Headers("Cache-Control: no-cache")
    public Call<JSONObject> configApiList(@Path("appid") String appid);
}
