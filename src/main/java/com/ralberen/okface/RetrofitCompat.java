/*
 * Builds Retrofit instances for the backend services, all sharing one lazily created OkHttpClient
 * and one persistent cookie jar kept in static fields. Each new...Retrofit method picks a base URL
 * from RemoteService and passes it to build or buildRx, and the build...Api methods create the
 * service interface from the result. A fresh Retrofit is made on every call, but the client and
 * cookies are reused until destroy drops them, and the next build then creates both again.
 * clearCookieJar empties the stored cookies without dropping the client.
 */
package com.ralberen.okface;

import android.content.Context;

import com.ralberen.cookiejar.PersistentCookieJar;
import com.ralberen.cookiejar.cache.SetCookieCache;
import com.ralberen.cookiejar.persistence.TableCookiePersistor;
import org.prisavex.framework.retrofit.converter.FastJsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitCompat {

    /**
     * Created by the first build or buildRx call and shared by the one OkHttpClient, so every
     * Retrofit sends the same cookies.
     */
    private static PersistentCookieJar mPersistentCookieJar  = null;
    private static OkHttpClient okHttpClient = null;

    /**
     * Does nothing if no Retrofit has been built yet; otherwise it clears the jar's contents and
     * its session cookies.
     */
    public static final void clearCookieJar(){
        if (mPersistentCookieJar != null){
            mPersistentCookieJar.clear();
            mPersistentCookieJar.clearSession();
        }
    }

    public static Retrofit obtain(Context context){
        return newRetrofit(context);
    }



    public static Retrofit newRetrofit(Context context){

        // The URL is read at call time, so after newNextBuildServerUrl switches servers only
        // Retrofits built afterwards use the new base; those already built keep the old one.
        return build(RemoteService.serverUrl(), context);
    }

    public static Retrofit newRetrofit(Context context, String baseUrl){
        return build(baseUrl, context);
    }

    public static Retrofit newRtsRetrofit(Context context){
        return build(RemoteService.SERVER_URL_RTS, context);
    }

    public static Retrofit newApkRetrofit(Context context){
        return build(RemoteService.SERVER_URL_APK, context);
    }

    public static Retrofit newFaceRetrofit(Context context){
        return build(RemoteService.SERVER_URL_MEDIA, context);
    }

    /**
     * The only factory that registers the RxJava2 call adapter, so service interfaces whose
     * methods return RxJava2 types must be created through buildRxApi.
     */
    public static Retrofit newRxRetrofit(Context context){
        return buildRx(RemoteService.serverUrl(), context);
    }

    public static <T> T buildApi(Context context, Class<T> tClazz){
        Retrofit retrofit = newRetrofit(context);
        T t = retrofit.create(tClazz);

        return t;
    }

    public static <T> T buildFaceApi(Context context, Class<T> tClazz){
        Retrofit retrofit = newFaceRetrofit(context);
        T t = retrofit.create(tClazz);

        return t;
    }

    /**
     * Like buildApi but with a caller-chosen base URL; it still shares the same client and cookie
     * jar.
     */
    public static <T> T buildUrlApi(Context context, Class<T> tClazz, String baseUrl){
        Retrofit retrofit = newRetrofit(context, baseUrl);
        T t = retrofit.create(tClazz);

        return t;
    }

    public static <T> T buildRtsApi(Context context, Class<T> tClazz){
        Retrofit retrofit = newRtsRetrofit(context);
        T t = retrofit.create(tClazz);

        return t;
    }

    public static <T> T buildApkApi(Context context, Class<T> tClazz){
        Retrofit retrofit = newApkRetrofit(context);
        T t = retrofit.create(tClazz);

        return t;
    }

    public static <T> T buildRxApi(Context context, Class<T> tClazz){
        Retrofit retrofit = newRxRetrofit(context);
        T t = retrofit.create(tClazz);

        return t;
    }


    /**
     * Only drops the references; the next build or buildRx call creates a new jar and a new
     * client.
     */
    public static void destroy(){
        if (okHttpClient != null){
            okHttpClient = null;
        }
        if (mPersistentCookieJar != null){
            mPersistentCookieJar = null;
        }
    }

    /**
     * The jar takes the application context, so this long-lived static object does not keep the
     * passed-in context alive.
     */
    private static Retrofit build(String baseUrl, Context context){
        if (mPersistentCookieJar == null){
            mPersistentCookieJar = new PersistentCookieJar(new SetCookieCache(), new TableCookiePersistor(context.getApplicationContext()));
        }
        // The client is created only once; later calls reuse it, so the logging level and cookie
        // jar set here apply to every Retrofit built after it.
        if (okHttpClient == null){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // HEADERS logs request and response lines and headers but not bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            // keep session cookies out of the log
            logging.redactHeader("Set-Cookie");

            okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(mPersistentCookieJar)
                    .addInterceptor(logging)
                    .build();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();


        return retrofit;
    }

    /**
     * The same lazy setup as build, so whichever of the two runs first creates the shared client
     * and jar, and the other reuses them.
     */
    private static Retrofit buildRx(String baseUrl, Context context){
        if (mPersistentCookieJar == null){
            mPersistentCookieJar = new PersistentCookieJar(new SetCookieCache(), new TableCookiePersistor(context.getApplicationContext()));
        }
        if (okHttpClient == null){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            // keep session cookies out of the log
            logging.redactHeader("Set-Cookie");

            okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(mPersistentCookieJar)
                    .addInterceptor(logging)
                    .build();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();


        return retrofit;
    }

}
