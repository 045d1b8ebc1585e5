/*
 * Fetches channel keys and signaling tokens and hands each one, with its request type, to a
 * TokenCall callback. The request methods read uid, channelname and account straight from fields,
 * so callers set them and the callback before run. The type picks which requests run, and TYPE_ALL
 * runs the signaling token, dynamic key 4 and dynamic key 5 in that order. Each method first
 * builds a key locally, then replaces it with the server's "token" when the signed POST succeeds,
 * so the callback still gets a value when the network fails.
 */
package com.lib.agora.voucher;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.util.L;
import org.prisavex.framework.util.StringCompat;
import com.ralberen.common.util.string.MD5;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.result.Result;
import com.lib.agora.IDValue;
import com.lib.agora.util.TokenCompat;
import com.norravo.core.TokenCall;

import retrofit2.Call;
import retrofit2.Response;

public class VoucherTask implements Runnable {
    public boolean isRunning() {
        return running;
    }

    private Context context;
    private int type;
    /**
     * Request type codes; the same values go back through TokenCall.callVoucher so a callback can
     * tell the results apart.
     */
    public static final int TYPE_DYNAMIC_KEY_5 = 1;
    public static final int TYPE_DYNAMIC_KEY_4 = 2;
    public static final int TYPE_SIGNALING_TOKEN = 3;
    public static final int TYPE_SIGNALING_TOKEN_LOCAL = 4;
    public static final int TYPE_ALL= 5;

    private int uid;
    private String channelname;
    private String account;
    /**
     * Set at the start of run and cleared at its end, including after a caught exception.
     */
    private boolean running = false;
    private TokenCall callBack;

    /**
     * These defaults are replaced by the constructor arguments; the user is sent as the "user"
     * field and both go into the signature.
     */
    private String liveEduUser = "android_live_edu_v1";
    private String liveEduKey = "YOUR_LIVE_EDU_KEY";

    public VoucherTask(Context context, int type,String liveEduUser,String liveEduKey) {
        this.context = context;
        this.type = type;
        this.liveEduUser =liveEduUser;
        this.liveEduKey =liveEduKey;
    }

    /**
     * Takes effect on the next call to run.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void run() {

        L.i("VoucherTask","-->run....start");
        running = true;
        try {
            if (type == TYPE_DYNAMIC_KEY_5) {
                L.i("VoucherTask","-->TYPE_DYNAMIC_KEY_5");

                runDynamicKey5();
            } else if (type == TYPE_DYNAMIC_KEY_4) {
                L.i("VoucherTask","-->TYPE_DYNAMIC_KEY_4");
                runDynamicKey4();
            }else if (type == TYPE_DYNAMIC_KEY_4) {
                L.i("VoucherTask","-->TYPE_DYNAMIC_KEY_4_LOCAL");
                runDynamicKey4Local();
            } else if (type == TYPE_SIGNALING_TOKEN) {
                L.i("VoucherTask","-->TYPE_SIGNALING_TOKEN");
                runSignalingToken(false);
            } else if (type == TYPE_SIGNALING_TOKEN_LOCAL) {
                L.i("VoucherTask","-->TYPE_SIGNALING_TOKEN_LOCAL");
                runSignalingToken(true);
            }else if (type == TYPE_ALL) {
                L.i("VoucherTask","-->TYPE_ALL");
                // Each request method catches failures of its own request and still notifies, so
                // with TYPE_ALL the callback can fire three times and one failed request does not
                // stop the later ones.
                runSignalingToken(false);
                runDynamicKey4();
                runDynamicKey5();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        running = false;
        L.i("VoucherTask","-->run....exit");
    }

    void  runDynamicKey5(){
        VoucherApi api = RetrofitCompat.buildFaceApi(context, VoucherApi.class);
        String locKey, locUser, locTime, locMd5;
        locUser =liveEduUser;
        locKey = liveEduKey;
        // Signed like the upload-token request: MD5 of user, millisecond time and key, with only
        // the hash sent as "key".
        locTime = String.valueOf(System.currentTimeMillis());
        locMd5 = StringCompat.string(locUser, locTime, locKey);
        locMd5 = MD5.getStringMD5(locMd5);
        Call<Result<JSONObject>> call = api.doDynamicKey5(locUser, locTime, locMd5, String.valueOf(uid), channelname);
        String key = null;
        try {
            // The local key is built before the request, so it is what gets delivered if the call
            // throws or is rejected.
            key =IDValue.newBuildChannelKey(channelname,uid);
            Response<Result<JSONObject>> response = call.execute();
            if (response.isSuccessful()) {
                Result<JSONObject> result = response.body();
                // When the server accepts, its token replaces the local key, even when readToken
                // finds no "token" and returns null.
                if (Result.isResultOK(result)) {
                   key =readToken(result);
                }
            }
            // Logs only whether a key exists, never its value.
            Log.d("VoucherTask","key-->"+(key != null));
            notifyCall(TYPE_DYNAMIC_KEY_5,key );
        } catch (Exception e) {
            e.printStackTrace();
            // Still notifies, with whatever key is held: null if newBuildChannelKey threw,
            // otherwise the local key.
            notifyCall(TYPE_DYNAMIC_KEY_5,key );
        }
    }

    void  runDynamicKey4(){
        VoucherApi api = RetrofitCompat.buildFaceApi(context, VoucherApi.class);
        String locKey, locUser, locTime, locMd5;
        locUser =liveEduUser;
        locKey = liveEduKey;
        locTime = String.valueOf(System.currentTimeMillis());
        locMd5 = StringCompat.string(locUser, locTime, locKey);
        locMd5 = MD5.getStringMD5(locMd5);
        Call<Result<JSONObject>> call = api.doDynamicKey4(locUser, locTime, locMd5,  String.valueOf(uid), channelname);
        String key = null;
        try {
            key =IDValue.newBuildChannelKey(channelname,uid);
            Response<Result<JSONObject>> response = call.execute();
            if (response.isSuccessful()) {
                Result<JSONObject> result = response.body();
                if (Result.isResultOK(result)) {
                    key =readToken(result);
                }
            }
            // Same fallback pattern as runDynamicKey5, reported under TYPE_DYNAMIC_KEY_4.
            notifyCall(TYPE_DYNAMIC_KEY_4,key );
        } catch (Exception e) {
            e.printStackTrace();
            notifyCall(TYPE_DYNAMIC_KEY_4,key );
        }
    }
    /**
     * No request at all; unlike the network methods, a failure here sends no callback.
     */
    void  runDynamicKey4Local(){
        try {
            String key =IDValue.newBuildChannelKey(channelname,uid);
            notifyCall(TYPE_DYNAMIC_KEY_4,key );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With locCalul true the network is skipped and the local token is reported as
     * TYPE_SIGNALING_TOKEN_LOCAL; with false the server is tried first. The call object is built
     * in both cases.
     */
    void  runSignalingToken(boolean locCalul){
        VoucherApi api = RetrofitCompat.buildFaceApi(context, VoucherApi.class);
        String locKey, locUser, locTime, locMd5;
        locUser =liveEduUser;
        locKey = liveEduKey;
        locTime = String.valueOf(System.currentTimeMillis());
        locMd5 = StringCompat.string(locUser, locTime, locKey);
        locMd5 = MD5.getStringMD5(locMd5);
        Call<Result<JSONObject>> call = api.doToken(locUser, locTime, locMd5,  account);
        String key = null;
        try {
            // Expiry in whole seconds one hour ahead; for example, a currentTimeMillis of
            // 10,000,500 gives 10,000 + 3600 = 13,600.
            final long locTokenTs = (System.currentTimeMillis()/1000)+3600;
            key =TokenCompat.calcToken("YOUR_AGORA_APP_ID",
                    "YOUR_AGORA_APP_CERTIFICATE",this.account,locTokenTs);
            if (!locCalul){
                Response<Result<JSONObject>> response = call.execute();
                if (response.isSuccessful()) {
                    Result<JSONObject> result = response.body();
                    if (Result.isResultOK(result)) {
                        key =readToken(result);
                    }
                }
                notifyCall(TYPE_SIGNALING_TOKEN,key );
            } else {
                notifyCall(TYPE_SIGNALING_TOKEN_LOCAL,key );
            }
        } catch (Exception e) {
            e.printStackTrace();
            // In local mode nothing is sent when calcToken throws.
            if (!locCalul){
                notifyCall(TYPE_SIGNALING_TOKEN,key );
            }
        }
    }

    /**
     * Returns null for a null result, missing data or a missing "token"; callers assign this
     * directly, so a null replaces the local fallback.
     */
    private final String readToken(Result<JSONObject> result) {
        String code = null;
        if (result != null) {
            JSONObject jsonObject = result.getData();
            if (jsonObject != null) {
                code = jsonObject.getString("token");
            }
        }
        return code;
    }
    /**
     * With no callback set, results are dropped without notice.
     */
    void  notifyCall(int type,String key){
        if (callBack!=null){
           callBack.callVoucher(type,key);
        }
    }
    /**
     * Must be set before run, because results produced without a callback are not kept.
     */
    public void setCallBack(TokenCall callBack) {
        this.callBack = callBack;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }
}
