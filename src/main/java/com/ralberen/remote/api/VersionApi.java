/*
 * Declares a GET that fetches a JSON version record for a given package name.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.VersionData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface VersionApi {
    /**
     * For example, packageName "a.b" requests /upload/json/a.b.json.
     */
    @GET("/upload/json/{pkg}.json")
   Call<Result<VersionData>> checkVersion(@Path("pkg") String packageName);

}
