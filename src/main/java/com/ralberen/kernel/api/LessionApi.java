/*
 * Declares Retrofit endpoints for course data: courseware lists, student resources, the class
 * calendar, video upload records, call history, lottery cards and quick phrases. Most are
 * form-encoded POSTs whose user, token and time credentials are passed in by the caller on each
 * call. Paths starting with "/" resolve from the host root, while "interface/log/putStudentVideo"
 * has no leading slash and resolves relative to the base URL's path. Every call asks for no
 * caching. Results come back as the typed wrappers named in each signature, or as a raw fastjson
 * JSONObject.
 */
package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.remote.entity.PhraseEntity;
import com.ralberen.remote.entity.ResItems;
import com.ralberen.remote.result.CalendarData;
import com.ralberen.remote.result.IMResult;
import com.ralberen.remote.result.Result;
import com.ralberen.remote.result2.ResultV2;

import java.util.List;

import org.prisavex.framework.rtm.ImageResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LessionApi {

    /**
     * These codes are Strings, not ints, so they must be compared with equals against a string
     * code.
     */
    String ERROR_OK = "200";
    String ERROR_110 = "err110";
    String ERROR_100 = "err100";

    /**
     * Form keys are sent exactly as written, including the capitalised "FileNamePath".
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/api/Coursewares/studentCoursewaresList")
    Call<ImageResult> studentCoursewaresList(@Field("FileNamePath") String fileNamePath,
                                             @Field("token") String token, @Field("user") String user, @Field("time") String time);

    /**
     * 初始列表
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/api/Student/resourceList")
    public Call<IMResult<ResItems>> resourceList(@Field("user") String user, @Field("token") String token,
                                                 @Field("time") String timeStamp, @Field("studentid") String studentId, @Field("cache") String cache);

    /**
     * summary 课程
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/handler.ashx")
    public Call<ImageResult> ppts(@Field("cmd") String cmd,
                                  @Field("FileNamePath") String fileNamePath);

    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/homepage/get_classes_v2")
    public Call<Result<CalendarData>> get_classesV2();

    /**
     * summary 视频上传
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("interface/log/putStudentVideo")
    public Call<JSONObject> putStudentVideo(@Field("token") String token, @Field("user") String user,
                                            @Field("time") String time,
                                            @Field("lesson_id") String lesson_id, @Field("teacher_id") String teacher_id,
                                            @Field("student_id") String student_id, @Field("time_length") long time_length,
                                            @Field("filename") String filename, @Field("talktime") String talktime,
                                            @Field("file_time") long file_time,
                                            @Field("file_code") String file_code);

    /**
     * summary 旧版本通话记录
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/Monz-App-callHistory")
    public Call<JSONObject> callHistory(@Field("user") String user, @Field("time") String time,
                                        @Field("key") String key, @Field("student_id") String studentId,
                                        @Field("lession_id") String lessionId, @Field("ctime") long ctime,
                                        @Field("identity") int IdentityId, @Field("nickname") String nickname,
                                        @Field("act") int actId, @Field("system_type") String systemType,
                                        @Field("app_version") String appVersion, @Field("app_name") String appName);

    /**
     * summary 闯关抽奖
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/activity/activity/lotCard")
    Call<JSONObject> lotCard(
            @Field("lesson_id") String lesson_id
            , @Field("student_id") String student_id
            , @Field("uniacid") String uniacid
            , @Field("type") String type
            , @Field("from") String from
            , @Field("version") String version);


    /**
     * Uses GET with query parameters instead of form fields, and takes time as an int, while the
     * POSTs here send time as a String.
     */
    @GET("/interface/maintenance/quickPhrases/student-index")
    public Call<ResultV2<List<PhraseEntity>>> studentIndex(@Query("user") String user, @Query("token") String token, @Query("time") int time);

}
