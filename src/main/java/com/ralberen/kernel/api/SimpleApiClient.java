/*
 * Implements ApiClient by building a Retrofit service for each call through RetrofitCompat and, in
 * most methods, running it with execute(), which blocks the calling thread. Most token and lesson
 * calls are signed the same way: an MD5 digest of the getTokenUser value, a timestamp and the
 * getTokenKey value, in that order, sent alongside the getTokenUser value and the timestamp. Base
 * URLs come from RetrofitCompat defaults, from a url the caller passes, or from EnvMode.envUri
 * choosing between two constants. apiType and TAG are the only state, and no call depends on
 * another having run first.
 */
package com.ralberen.kernel.api;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.string.MD5;
import com.ralberen.common.util.sys.ScreenUtil;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.compat.DarkThemeCompat;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.logger.LogEventRequest;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.RetrofitCompat;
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

import org.prisavex.framework.Lite;
import org.prisavex.framework.cache.KVCache;
import org.prisavex.framework.rtm.ImageResult;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Call;
import retrofit2.Response;

public class SimpleApiClient implements ApiClient {

    /**
     * Reported by getApiType; it is protected and non-final so a subclass can report a different
     * type, and this class never changes it.
     */
    protected int apiType = 1;
    /**
     * Log tag for every L call here; subclasses may overwrite it to tell their logs apart.
     */
    protected String TAG = "SimpleApiClient";

    @Override
    public String getApiAgent() {
        // A new label is built on each call; it always starts with "Env:".
        return new StringBuffer()
                .append("Env:")
                .append("PHP\u670d\u52a1").toString();
    }

    @Override
    public int getApiType() {
        return apiType;
    }

    @Override
    public Result<ResultData<WelcomeEntity>> splashResult() {
        L.i(TAG, "splashResult+");
        KVCache kvCache = Lite.kvCache;
        LogInApi logInApi = RetrofitCompat.buildApi(LogInApi.class);
        AccountItem accountItem = AccountCompat.getAccountItem();
        // Stays null unless a 2xx response arrives, so callers must handle null after an I/O error
        // or an HTTP error status; a successful response with an empty body also leaves it null.
        Result<ResultData<WelcomeEntity>> result = null;
        String _uid = AccountCompat.getAccountUid();
        String _uniacid;
        // With a logged-in account item, its uniacid is paired with getAccountUid; otherwise both
        // uid and uniacid are read from the KV cache with a null default, and the uid from
        // AccountCompat is discarded.
        if (accountItem != null) {
            _uniacid = accountItem.getUniacid();
        } else {
            _uniacid = kvCache.read("_KEY_UNIACID", null);
            _uid = kvCache.read("_KEY_UID", null);
        }
        String appStyle = DarkThemeCompat.makeTheme();
        L.i(TAG, "splashResult->_uid=", _uid, ",uniacid=", _uniacid, ",appStyle=", appStyle);
        // Screen size is sent as decimal strings taken from ScreenUtil's fields, so a width of
        // 1080 becomes "1080".
        Call<Result<ResultData<WelcomeEntity>>> call = logInApi.get_images_v2(
                _uid,
                CoreKit.getSplashTheme(),
                String.valueOf(ScreenUtil.screenWidth),
                String.valueOf(ScreenUtil.screenHeight),
                _uniacid,
                appStyle);
        try {
            Response<Result<ResultData<WelcomeEntity>>> listResult = call.execute();
            if (listResult.isSuccessful()) {
                result = listResult.body();
            }
        } catch (IOException e) {
            L.e(TAG, e);
        }
        return result;
    }

    @Override
    public Response<Result<AccountItem>> login(String mobile, String code, String client, String webrtc) throws IOException {
        L.i(TAG, "login+");
        LogInApi logInApi = RetrofitCompat.buildApi(LogInApi.class);
        return logInApi.login2(mobile, code, client, webrtc).execute();
    }

    /**
     * Prefixes the access value with the "Bearer " scheme through StringCompat.string.
     */
    private String buildAccess(String access) {
        return StringCompat.string("Bearer ", access);
    }

    /**
     * Returns an empty string, not null, when no account is logged in, so the header value then
     * has no scheme prefix either.
     */
    private String buildBearerAuth() {
        AccountItem accountItem = AccountCompat.getAccountItem();
        if (accountItem != null) {
            return buildAccess(accountItem.getAccess());
        }
        return "";
    }

    @Override
    public String buildAuthorization() {
        return buildBearerAuth();
    }

    @Override
    public Response<JSONObject> logout() throws IOException {
        L.i(TAG, "logout+");
        return RetrofitCompat.buildApi(LogInApi.class).logout().execute();
    }

    @Override
    public Response<JSONObject> putlogfile(Object data, String url) throws IOException {
        return RetrofitCompat.buildUrlApi(AnalyticsApi.class, url).putlogfileV2(data).execute();
    }


    @Override
    public Response<JSONObject> lessonEvent(Object data, String url) throws IOException {
        return RetrofitCompat.buildUrlApi(AnalyticsApi.class, url).lessonEvent(data).execute();
    }

    @Override
    public Response<JSONObject> putUserAction(Object data, String url) throws IOException {
        return RetrofitCompat.buildUrlApi(AnalyticsApi.class, url).putUserAction(data).execute();
    }

    @Override
    public Response<JSONObject> pushError(LogEventRequest requestBody) throws IOException {
        L.i(TAG, "pushError");
        // The log host is picked by EnvMode.envUri between a dev and a production address, not
        // taken from the caller.
        AnalyticsApi analyticsApi = RetrofitCompat.buildUrlApi(AnalyticsApi.class,
                EnvMode.envUri("http://dev-logs.service.example", "http://logs.service.example")
        );
        Call<JSONObject> listCall = analyticsApi.pushError(requestBody);
        // The catch only rethrows, so I/O failures reach the caller exactly as execute() raised
        // them.
        try {
            return listCall.execute();
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public Response<JSONObject> lesionLotCard(String url, String lessonId, String studentId, String uniacid) throws IOException {
        LessionApi lessionApi = RetrofitCompat.buildUrlApi(LessionApi.class, url);
        // Besides the caller's ids, the request always carries the "android" platform tag, the
        // splash theme and the app version name.
        return lessionApi.lotCard(lessonId, studentId, uniacid, "android", CoreKit.getSplashTheme(), CoreKit.getVersionName()).execute();
    }

    @Override
    public Response<ResultV2<List<PhraseEntity>>> studentIndex() throws IOException {
        LessionApi lessionApi = RetrofitCompat.buildRtsApi(LessionApi.class);
        // user holds the getTokenKey value and key holds getTokenUser; the digest covers
        // getTokenUser, the seconds timestamp and getTokenKey, in that order.
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        // Seconds, later cast to int for the request; for example 5,250 ms becomes 5.
        long time = System.currentTimeMillis() / 1000;
        String token = MD5.getStringMD5(StringCompat.string(key, String.valueOf(time), user));
        return lessionApi.studentIndex(key, token, (int) time).execute();
    }

    @Override
    public Response<Result<CalendarData>> get_classes() throws IOException {
        // Uses RetrofitCompat's default base, unlike studentIndex, which uses buildRtsApi.
        LessionApi lessionApi = RetrofitCompat.buildApi(LessionApi.class);
        return lessionApi.get_classesV2().execute();
    }


    @Override
    public Response<JSONObject> tokenQiniuImPictureBucket(String url, long ts) throws IOException {
        String user = "android_users_im_upload_image";
        String time = String.valueOf(ts);
        String key = "UPLOAD_SECRET_PLACEHOLDER";
        String token = MD5.getStringMD5(StringCompat.string(user, time, key));
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        return tokenApi.tokenChatPicture(user, time, token).execute();
    }

    @Override
    public Response<JSONObject> tokenQiniuLogFileBucket(long size) throws IOException {
        // Milliseconds here, unlike the signed calls that divide by 1000.
        long ts = System.currentTimeMillis();
        String user = "android_users_im_upload_image";
        String time = String.valueOf(ts);
        String key = "UPLOAD_SECRET_PLACEHOLDER";
        String token = MD5.getStringMD5(StringCompat.string(user, time, key));
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        return tokenApi.tokenAppLoggerFile(user, time, token).execute();
    }

    @Override
    public Response<JSONObject> tokenTimSdk(String url) throws IOException {
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        // Millisecond timestamp; the account from AccountCompat.getAccount fills the account
        // field.
        long ts = System.currentTimeMillis();
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        return tokenApi.tokenTencentTimSdk(key, time, token, AccountCompat.getAccount()).execute();
    }

    @Override
    public Response<JSONObject> tokenQiniuBucket(String token) throws IOException {
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        // Seconds timestamp; the digest goes in the token field and the upload token is requested
        // for the fixed bucket "record-screen".
        long ts = System.currentTimeMillis() / 1000;
        String time = String.valueOf(ts);
        String bucket = "record-screen";
        String md5 = MD5.getStringMD5(StringCompat.string(key, time, user));
        return tokenApi.commonUploadGetUptoken(md5, key, time, bucket).execute();
    }

    @Override
    public Response<ResultList<WebAppInfo>> h5AppList() throws IOException {
        VersionApi versionApi = RetrofitCompat.buildRtsApi(VersionApi.class);
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        // Seconds timestamp; the splash theme is sent as appType and the hybrid version, which is
        // also logged, as hyVersion.
        long ts = System.currentTimeMillis() / 1000;
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        L.i(TAG, "HybridVersion->", CoreKit.getHybridVersion());
        return versionApi.h5AppList(token, key, time, "android", CoreKit.getSplashTheme(), CoreKit.getHybridVersion()).execute();
    }

    @Override
    public Call<JSONObject> checkVersion(String buildType, String uid, String account) {
        VersionApi versionApi = RetrofitCompat.buildRtsApi(VersionApi.class);
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        long ts = System.currentTimeMillis() / 1000;
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        String versionName = CoreKit.getVersionName();
        String versionCode = CoreKit.getVersionCode();
        String pkg = CoreKit.getPkg();
        // apiLevel is the device's SDK_INT, and the clientType argument passed below is the fixed
        // 5.
        int apiLevel = Build.VERSION.SDK_INT;
        return versionApi.checkVersion(token, key, time, 5, versionName, versionCode, pkg, buildType, apiLevel, uid, account);
    }

    @Override
    public Response<JSONObject> callHistory(String sid, String lid, long spenTime, int identity, String nickName, int act) throws IOException {
        L.i(TAG, "callHistory->sid=", sid, ",lid=", lid, ",time=", spenTime, ",identity=", identity,
                ",nickname=", nickName, ",act=", act);
        // CoreKit.getContext must return a context, since getString is called on it to resolve the
        // app name resource that fills os.
        Context context = CoreKit.getContext();
        LessionApi lessionApi = RetrofitCompat.buildUrlApi(LessionApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        String os = context.getString(CoreKit.getAppName());
        // Here user and key hold the values the other way round from the other methods, yet the
        // digest order getTokenUser, time, getTokenKey is the same.
        String user = ApolloCompat.getTokenUser();
        String key = ApolloCompat.getTokenKey();
        long ts = System.currentTimeMillis();
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(user, time, key));
        // Integer division truncates, so 90,500 becomes 90.
        spenTime = spenTime / 1000;
        return lessionApi.callHistory(user, time, token,
                sid, lid, spenTime, identity, nickName, act,
                "Android", CoreKit.getVersionName(), os).execute();
    }

    @Override
    public Response<Result<JSONObject>> tokenAgoraChannel(String uid, String channelName, String phoneNumber) throws IOException {
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        // tokenAgoraChannel, tokenAgora and tokenAgoraRtmEncryption share the same host and
        // millisecond signing and differ only in endpoint and extra fields.
        long ts = System.currentTimeMillis();
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        return tokenApi.doChannelTokenV2(key, time, token, uid, channelName, phoneNumber).execute();
    }

    @Override
    public Response<Result<JSONObject>> tokenAgora(String phoneNumber) throws IOException {
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        long ts = System.currentTimeMillis();
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        return tokenApi.doToken(key, time, token, phoneNumber).execute();
    }

    @Override
    public Response<Result<JSONObject>> tokenAgoraRtmEncryption(String phoneNumber) throws IOException {
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        long ts = System.currentTimeMillis();
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        return tokenApi.doRtmTokenEncryption(key, time, token, phoneNumber).execute();
    }

    @Override
    public Response<JSONObject> reportRecordVideo(String url, String lessonId, String teacherId, String studentId,
                                                  long timeLength, String filename, String talkTime,
                                                  long fileTime, String fileCode)
            throws IOException {
        LessionApi lessionApi = RetrofitCompat.buildUrlApi(LessionApi.class, url);
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        long ts = System.currentTimeMillis();
        // Converted to seconds before signing; for example 5,999 ms becomes 5.
        ts = ts / 1000;
        String time = String.valueOf(ts);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        // String.valueOf on the talkTime string leaves the text unchanged but turns null into
        // "null".
        return lessionApi.putStudentVideo(token, key, time, lessonId, teacherId, studentId, timeLength, filename, String.valueOf(talkTime), fileTime, fileCode).execute();
    }

    @Override
    public Response<IMResult<ResItems>> resourceList(String studentId, String cache) throws IOException {
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        // Seconds timestamp, sent as a string; the host is chosen between the IM test and IM
        // constants.
        long time = System.currentTimeMillis() / 1000;
        String token = MD5.getStringMD5(StringCompat.string(key, String.valueOf(time), user));
        LessionApi lessionApi = RetrofitCompat.buildUrlApi(LessionApi.class, EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM));
        return lessionApi.resourceList(key, token, String.valueOf(time), studentId, cache).execute();
    }

    @Override
    public Response<ImageResult> ppts(String cmd, String fileNamePath) throws IOException {
        LessionApi lessionApi = RetrofitCompat.buildUrlApi(LessionApi.class, EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM));
        // Not signed; only cmd and the path are sent.
        return lessionApi.ppts(cmd, fileNamePath).execute();
    }

    @Override
    public Response<ImageResult> studentCoursewaresList(String fileNamePath) throws IOException {
        LessionApi lessionApi = RetrofitCompat.buildUrlApi(LessionApi.class, EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM));
        String user = ApolloCompat.getTokenKey();
        String key = ApolloCompat.getTokenUser();
        long ts = System.currentTimeMillis();
        // Seconds as a string; for example 7,400 ms becomes "7".
        String time = String.valueOf(ts / 1000);
        String token = MD5.getStringMD5(StringCompat.string(key, time, user));
        return lessionApi.studentCoursewaresList(fileNamePath, token, key, time).execute();
    }
}
