/*
 * Declares one Retrofit Call that sends the student account, teacher account, action, timestamp
 * and an int "from" code as a form POST.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The path here has no leading slash, so Retrofit resolves it against the base URL's path rather
 * than the host root.
 */
public interface CallinglogApi {
    /**
     * @param from            1：上课打电话，2：上课重新拨打，3：试听课打电话，4：试听课重新拨打
     */
    @FormUrlEncoded
    @POST("app/interface/calling_log/insert_calling_log")
    Call<Result<JSONObject>> get_calling_log(@Field("student_account") String student_account, @Field("teacher_account") String teacher_account, @Field("action") String action, @Field("timestamp") String timestamp, @Field("from") int from);
}
