/*
 * OkHttp interceptor that, when the remote switch "app_http_user_agent" is on (default true),
 * replaces the outgoing User-Agent with CoreKit.getHttpUserAgent(); when the switch is off or that
 * value is empty, the request goes on unchanged.
 */
package com.ralberen.remote;

import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.util.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

//重新编辑user-Agent头
public class AgentInterceptor implements Interceptor{
	@Override
	public Response intercept(Chain chain) throws IOException {
		boolean enable=ApolloCompat.enable("app_http_user_agent", true);
		if(!enable){
			return chain.proceed(chain.request());
		}
		String noUseCTAg=CoreKit.getHttpUserAgent();
		L.i("user-Agent old=",chain.request().header("User-Agent"));
		L.i("user-Agent new=",noUseCTAg);
		if(!TextUtils.isEmpty(noUseCTAg)){
		  // Remove before add keeps exactly one User-Agent, because addHeader alone would append a
		  // second value beside the old one.
		  Request tmpRequest=chain.request().newBuilder().removeHeader("User-Agent").addHeader("User-Agent",noUseCTAg).build();
		  return chain.proceed(tmpRequest);
		}
		return chain.proceed(chain.request());
	}

}
