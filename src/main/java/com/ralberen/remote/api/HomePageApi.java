/*
 * Declares Retrofit Calls for the home page: student info, the previous class, the next class and
 * the class calendar.
 */
package com.ralberen.remote.api;

import com.ralberen.okface.entity.AttendClassEntity;
import com.ralberen.okface.entity.StudentInfo;
import com.ralberen.okface.result.CalendarData;
import com.ralberen.okface.result.Result;

import retrofit2.Call;
import retrofit2.http.POST;

public interface HomePageApi {
    /**
     * 学生信息
     */
    @POST("/app/interface/homepage/get_student_info")
    Call<Result<StudentInfo>> student_info();

    /**
     * 上节课
     */
    @POST("/app/interface/homepage/get_last_class")
    Call<Result<AttendClassEntity>> get_last_class();

    /**
     * 下节课
     */
    @POST("/app/interface/homepage/get_next_class")
    Call<Result<AttendClassEntity>> get_next_class();

    /**获取课程表
     */
    @POST("/app/interface/homepage/get_classes")
    Call<Result<CalendarData>> get_classes();
}
