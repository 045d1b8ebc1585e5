/*
 * Describes the network operations the app performs, independent of the Retrofit interfaces that
 * carry them. Apart from checkVersion, which hands back an unexecuted Call, the request methods
 * return Retrofit Response objects and declare IOException for transport failures. The caller
 * checks the HTTP status and result body itself. splashResult instead returns an unwrapped Result
 * and declares no IOException. getApiType reports which backend style is in use, and getApiAgent
 * and buildAuthorization expose strings an implementation builds for requests.
 */
package com.ralberen.kernel.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.logger.LogEventRequest;
import com.ralberen.remote.entity.PhraseEntity;
import com.ralberen.remote.entity.ResItems;
import com.ralberen.remote.entity.WelcomeEntity;
import com.ralberen.remote.result.CalendarData;
import com.ralberen.remote.result.IMResult;
import com.ralberen.remote.result.Result;
import com.ralberen.remote.result.ResultData;
import com.ralberen.remote.result.ResultList;
import com.ralberen.remote.result2.ResultV2;
import com.ralberen.remote.version.WebAppInfo;

import java.io.IOException;
import java.util.List;

import org.prisavex.framework.rtm.ImageResult;

import retrofit2.Call;
import retrofit2.Response;

public interface ApiClient {

    //接口访问的类型
    String NAME_CONFIG_API_TYPE = "app.api.type";
    /**
     * The only api-type value defined here, for comparison with getApiType; NAME_CONFIG_API_TYPE
     * is the configuration key name stored beside it.
     */
    int API_TYPE_PHP = 1;

    //获取当前App的状态
    Call<JSONObject> checkVersion(String buildType,String uid,String account);

    /**
     * 获取接口使用的类型 如：PHP,fastHttpGo
     */
    int getApiType();

    /**
     * cache is passed as a String, matching the "cache" form field of LessionApi.resourceList.
     */
    Response<IMResult<ResItems>> resourceList(String studentId, String cache) throws IOException;//获取資源列表

    //获取token通过user userSig
    Response<JSONObject> tokenTimSdk(String user) throws IOException;

    //登陆
    Response<Result<AccountItem>> login(String mobile, String code, String client, String webrtc) throws IOException;

    //退出登陆
    Response<JSONObject> logout() throws IOException;

    Response<Result<CalendarData>> get_classes() throws IOException;//获取所有课程

    Response<JSONObject> tokenQiniuLogFileBucket(long time) throws IOException;

    /**
     * 上传图片
     */
    Response<JSONObject> tokenQiniuImPictureBucket(String url,long time) throws IOException;

    Response<JSONObject> tokenQiniuBucket(String image) throws IOException;

    Response<ImageResult> ppts(String cmd, String fileNamePath) throws IOException;

    Response<ImageResult> studentCoursewaresList(String fileNamePath) throws IOException;

    Response<Result<JSONObject>> tokenAgora(String phoneNumber) throws IOException;

    Response<Result<JSONObject>> tokenAgoraRtmEncryption(String phoneNumber) throws IOException;

    Response<Result<JSONObject>> tokenAgoraChannel(String uid,String channelName, String phoneNumber) throws IOException;

    Response<ResultV2<List<PhraseEntity>>> studentIndex() throws IOException;

    /**
     * The base URL of the log service is passed apart from the event payload, and implementations
     * send the payload to that URL.
     */
    Response<JSONObject> putUserAction(Object data,String url) throws IOException;

    /**
     * Follows the same convention as putUserAction: the payload and the log service base URL are
     * passed separately.
     */
    Response<JSONObject> putlogfile(Object data,String url) throws IOException;

    Response<JSONObject> lessonEvent(Object data,String url) throws IOException;

    Response<JSONObject> callHistory(String sid, String lid, long time, int identity, String nickName,int act) throws IOException;

    /**
     * Carries the fields of LessionApi.putStudentVideo except token, user and time, and adds a
     * target url as the first argument.
     */
    Response<JSONObject> reportRecordVideo(String url,String lessonId, String teacherId, String studentId, long timeLength
            , String filename, String talkTime, long fileTime, String fileCode) throws IOException;

    /**
     * Takes the same LogEventRequest type that AnalyticsApi.pushError sends as its body.
     */
    Response<JSONObject> pushError(LogEventRequest logEventRequest) throws IOException;

    String getApiAgent();

    //H5界面主题列表
    Response<ResultList<WebAppInfo>> h5AppList() throws IOException;

    /**
     * Like reportRecordVideo, takes the target url as its first argument, ahead of the lesson,
     * student and uniacid values.
     */
    Response<JSONObject> lesionLotCard(String url, String lessonId,String studentId,String uniacid) throws IOException;

    //闪屏界面需要开启插页
    Result<ResultData<WelcomeEntity>> splashResult();

    public String buildAuthorization();

}
