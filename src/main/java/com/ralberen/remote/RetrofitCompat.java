/*
 * Builds Retrofit instances and API proxies that all share one lazily built OkHttpClient, with the
 * base URL taken from the environment mode (test or production API, or IM) or given by the caller.
 * buildOKHttpClient builds the client only while the static field is null. It reads timeouts from
 * remote config, resolves names through mDns, and appends the optional counting interceptor and
 * then AgentInterceptor. Interceptor changes apply only to a client built afterwards, so
 * buildCountInterceptor belongs before the first request or after destroy. readUrlHttpStatus and
 * readHttpResult run blocking calls on that same client.
 */
package com.ralberen.remote;

import com.ralberen.CoreKit;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.util.L;

import java.io.File;
import java.net.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import org.prisavex.framework.cookiejar.WebViewCookieHandler;
import org.prisavex.framework.dns.AliDns;
import org.prisavex.framework.retrofit.converter.FastJsonConverterFactory;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Retrofit;

public class RetrofitCompat {

	/**
	 * Resolver handed to every client build; buildDns fills it once and later calls keep that
	 * instance.
	 */
	private static Dns mDns;
	/**
	 * Optional extra interceptor set from outside; while null, builds add nothing for it.
	 */
	private static Interceptor mCountInterceptor;

	/**
	 * Picks the test or production API address by EnvMode; every call makes a new Retrofit over
	 * the shared client.
	 */
	public static Retrofit newRetrofit() {
		String url = EnvMode.envUri(EnvApi.URL_API_TEST, EnvApi.URL_API);
		return RetrofitCompat.build(url);
	}

	public static Retrofit newRetrofit(String url) {
		return RetrofitCompat.build(url);
	}

	public static Retrofit newRtsRetrofit() {
		String url = EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM);
		return RetrofitCompat.build(url);
	}

	public static <T> T buildApi(Class<T> clazz) {
		return newRetrofit().create(clazz);
	}

	public static <T> T buildUrlApi(Class<T> clazz, String url) {
		return newRetrofit(url).create(clazz);
	}

	public static <T> T buildRtsApi(Class<T> clazz) {
		return newRtsRetrofit().create(clazz);
	}
	
	/***  destroy okhttpclient **/
	public static void destroy(){
		// Only drops the reference, so the next build makes a new client; nothing here closes the
		// old client's cache or connections, and code already holding it keeps using it.
		if(null != okHttpClient){
		  okHttpClient=null;
	    }
	}
	
	public static void buildDns(){
		if(null == mDns){
			mDns = AliDns.getInstance();
		 }
	}
	
	/**
	 * Read only while a client is being built, so set it before the first build or call destroy
	 * afterwards for it to take effect.
	 */
	public static void buildCountInterceptor(Interceptor interceptor){
		mCountInterceptor = interceptor;
	}

	private static OkHttpClient okHttpClient;
	
	
     /**
      * Synchronized so concurrent first callers get one client; after that the same instance is
      * returned until destroy clears it.
      */
     public final static synchronized OkHttpClient buildOKHttpClient(){
    	 if(null == okHttpClient){
    		
    		buildDns();
        	File cacheDir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE));
        	// 1024 * 1024 * 300 = 314,572,800 bytes (300 MiB) of HTTP cache in the TYPE_HCACHE
        	// directory.
        	long max = 1024 * 1024 * 300;
        	Cache cache = new Cache(cacheDir, max);
 	       
 	       	boolean mIsOpenProxy = Boolean.FALSE;
 	        // Timeouts in seconds; 35, 60 and 60 are the fallbacks handed to readConfInt.
 	        int connectTime=	ApolloCompat.readConfInt("http_c_time", 35);
 	        int readTime=ApolloCompat.readConfInt("http_r_time", 60);
 	        int writeTime=ApolloCompat.readConfInt("http_w_time", 60);
 	        
 	        if(CoreKit.isDebug()){
 	        	    // Values 1 to 4 map to NONE, BASIC, HEADERS and BODY; the default 3 logs
 	        	    // headers, and any other value leaves the interceptor's own level.
 	        	    int loglevel = ApolloCompat.readConfInt("okhttp.loglevel", 3);
 	        		HttpLoggingInterceptor httpLogInterceptor = new HttpLoggingInterceptor();
 	        		String httpLevelLog=StringCompat.string("Logging Level=",Integer.valueOf(loglevel),	" ,NONE=1 ,BASIC=2, HEADERS=3, BODY=4");
 	        		L.i("HTTP-CONFIG", httpLevelLog);
 	        		if(loglevel == 1){
 	        		    httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
 	        		}else if(loglevel == 2){
 	                    httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
 	        		}else if(loglevel == 3){
 	        			httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
 	        		}else if(loglevel == 4){
 	        			httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
 	        		}
 	        		// No core threads, at most 20, and idle ones end after 120 seconds; the
 	        		// SynchronousQueue hands each call straight to a thread instead of queueing
 	        		// it.
 	        		ExecutorService threadExectuor = new ThreadPoolExecutor(0, 20, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
 	        		OkHttpClient.Builder builder;
		 	        if(mIsOpenProxy){
		 	        	builder = new OkHttpClient.Builder()
		 	        	.connectTimeout(connectTime, TimeUnit.SECONDS)
		 	        	.readTimeout(readTime, TimeUnit.SECONDS)
		 	        	.writeTimeout(writeTime, TimeUnit.SECONDS)
		 	        	.cookieJar(new WebViewCookieHandler())
		 	        	.addInterceptor(httpLogInterceptor)
		    		    .cache(cache)
		    		    .dns(mDns)
		    		    .dispatcher(new Dispatcher(threadExectuor))
		               .proxy(Proxy.NO_PROXY)
		                .connectionPool(new ConnectionPool(10, 3, TimeUnit.MINUTES));
		       }else{
		       // Unlike the release path, this builder sets no cache, so debug clients built here
		       // keep no HTTP cache.
		       builder = new OkHttpClient.Builder()
	    		    .connectTimeout(connectTime, TimeUnit.SECONDS)
	    		    .readTimeout(readTime, TimeUnit.SECONDS)
	    		    .writeTimeout(writeTime, TimeUnit.SECONDS)
	    		    .cookieJar(new WebViewCookieHandler())
	    		    .addInterceptor(httpLogInterceptor)
		 	        .dns(mDns)
		 	        .dispatcher(new Dispatcher(threadExectuor))
	                .proxy(Proxy.NO_PROXY)
	                .connectionPool(new ConnectionPool(10, 3, TimeUnit.MINUTES));
	       }
	                // Application interceptors run in the order added (logging, then the counting
	                // interceptor, then AgentInterceptor), so the first two see the User-Agent
	                // before it is rewritten.
	                if(null != mCountInterceptor){
	                	builder.addInterceptor(mCountInterceptor);
	                }
	                builder.addInterceptor(new AgentInterceptor());
	                okHttpClient = builder.build();
 	       }
 	       else{
 	    	// Release path: no logging interceptor and a 15-thread cap, but the 300 MiB cache is
 	    	// attached.
 	    	ExecutorService threadExectuor = new ThreadPoolExecutor(0, 15, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
 	    	OkHttpClient.Builder builder;
 	        if(mIsOpenProxy){
 	        	builder = new OkHttpClient.Builder()
 	        	.connectTimeout(connectTime, TimeUnit.SECONDS)
 	        	.readTimeout(readTime, TimeUnit.SECONDS)
 	        	.writeTimeout(writeTime, TimeUnit.SECONDS)
 	        	.cookieJar(new WebViewCookieHandler())
 	        	.dispatcher(new Dispatcher(threadExectuor))
	    		.cache(cache)
	    		.dns(mDns)
	            .proxy(Proxy.NO_PROXY)
	            .connectionPool(new ConnectionPool(10, 3, TimeUnit.MINUTES));
	        }else{
 	         builder = new OkHttpClient.Builder()
    		.connectTimeout(connectTime, TimeUnit.SECONDS)
    		.readTimeout(readTime, TimeUnit.SECONDS)
    		.writeTimeout(writeTime, TimeUnit.SECONDS)
    		.cookieJar(new WebViewCookieHandler())
    		.dispatcher(new Dispatcher(threadExectuor))
    		.cache(cache)
    		.proxy(Proxy.NO_PROXY)
    		.dns(mDns)
            .connectionPool(new ConnectionPool(10, 3, TimeUnit.MINUTES));
 	        }
            if(null != mCountInterceptor){
            	builder.addInterceptor(mCountInterceptor);
            }
            builder.addInterceptor(new AgentInterceptor());
            okHttpClient = builder.build();
 	       }
    		    
 	  }
 	  return okHttpClient;
    }
    
    
	private static Retrofit build(final String url) {

		// Called for its side effect; the field is then read directly, so every Retrofit here
		// shares one cookie jar, cache and connection pool.
		buildOKHttpClient();
		return new Retrofit.Builder()
				.baseUrl(url)
				.client(okHttpClient)
				.addConverterFactory(FastJsonConverterFactory.create())
				.build();
	}

	/**
	 * Sends a HEAD request on the calling thread and returns its status code; exceptions from the
	 * call yield 0, while an unparsable url throws from Request.Builder, which sits outside the
	 * try.
	 */
	public static int readUrlHttpStatus(String url){
		    OkHttpClient client = buildOKHttpClient();
			Request request = new Request.Builder().head().url(url).build();
	    	int code=0;
	    	try{
	    		Response response=client.newCall(request).execute();
	    		code = response.code();
	    	}catch(Exception e){
	    	}
	        return code;
	   }

	/**
	 * Blocking GET that returns the whole body as text; a failed call or read is printed and
	 * yields null, while an unparsable url throws before the try.
	 */
	public static final String readHttpResult(String url) {
		OkHttpClient client = buildOKHttpClient();
		Request request = new Request.Builder().get().url(url).build();
		String string = null;
		try {
			Response response = client.newCall(request).execute();
			ResponseBody bodyEntry = response.body();
			string = bodyEntry.string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

}
