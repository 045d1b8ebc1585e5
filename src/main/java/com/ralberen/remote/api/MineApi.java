/*
 * Declares two Retrofit Calls that fetch the student's profile details and the editable account
 * fields. Neither call sends any form data.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.entity.StudentAccount;
import com.ralberen.okface.entity.StudentDetails;
import com.ralberen.okface.result.Result;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * The two methods return different types: StudentDetails for display and StudentAccount for the
 * edit form.
 */
public interface MineApi {

    /**
     * 我的信息
     */
    @POST("/app/interface/profile/get_profile_details")
    Call<Result<StudentDetails>> get_profile_details();

    /**获取编辑学生信息
     */
    @POST("/app/interface/profile/get_profile_details_edit")
    Call<Result<StudentAccount>> get_profile_details_edit();
}
