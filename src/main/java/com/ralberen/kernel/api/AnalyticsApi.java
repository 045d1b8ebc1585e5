/*
 * Declares Retrofit endpoints for log and analytics uploads. Each call sends an arbitrary body
 * object through the configured converter, asks for no caching, and expects a fastjson JSONObject
 * back.
 */
package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.logger.LogEventRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

interface AnalyticsApi {

    @Headers("Cache-Control: no-cache")
    @POST("interface/log/putUserAction_v2")
    Call<JSONObject> putUserAction(@Body Object userAction);

    /**
     * 版本v2
     */
    @Headers("Cache-Control: no-cache")
    @POST("interface/log/putlog_v2")
    Call<JSONObject> putlogfileV2(@Body Object lesionEvent);

    @Headers("Cache-Control: no-cache")
    @POST("interface/log/putLessonEvent_v2")
    Call<JSONObject> lessonEvent(@Body Object lesionEvent);


    /**
     * Unlike the interface/log endpoints above, this uses PUT on the relative path "push" and
     * takes a typed LogEventRequest body.
     */
    @PUT("push")
    @Headers("Cache-Control: no-cache")
    Call<JSONObject> pushError(@Body LogEventRequest logEventRequest);
}
