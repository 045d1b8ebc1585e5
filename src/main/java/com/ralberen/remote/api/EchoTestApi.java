/*
 * Declares two Retrofit Calls that POST an int status for the microphone and for the speaker and
 * return a bare JSONObject, not wrapped in Result.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Each status int is sent as its decimal string in the "status" form field.
 */
public interface EchoTestApi {
    /**
     * 麦克风测试 1为开启 0为关闭
     */
    @FormUrlEncoded
    @POST("/app/interface/audio_device/set_microphone_status")
    Call<JSONObject> set_microphone_status(@Field("status") int status);
    /**
     * 扬声器测试 1为开启 0为关闭
     */
    @FormUrlEncoded
    @POST("/app/interface/audio_device/set_speaker_status")
    Call<JSONObject> set_speaker_status(@Field("status") int status);
}
