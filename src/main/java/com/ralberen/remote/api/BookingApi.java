/*
 * Declares the Retrofit endpoints for booking: fetching bookable times, grade units and booking
 * types, confirming a booking, and submitting it, all as POSTs relative to the base URL. Methods
 * return either an RxJava Observable or a Retrofit Call. The Observable sends the request when
 * subscribed; the Call sends it when the caller executes or enqueues it. Four methods post to
 * submit_booking and differ only in which form fields they send. Each confirm2 path takes the same
 * fields as its submit_num2, submit_num4_v2 or submit_num5_v2 counterpart, so a caller can confirm
 * exactly the values it will submit. The interface itself does not enforce that order.
 */
package com.ralberen.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.okface.entity.SelectGradeEntity;
import com.ralberen.okface.entity.UnitEntity;
import com.ralberen.okface.result.BookClassData;
import com.ralberen.okface.result.Result;
import com.ralberen.okface.result.ResultData;
import com.ralberen.okface.result.ResultMakeData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BookingApi {
    /**
     * 获取可预约的上课时间
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/book_class")
    Observable<Result<BookClassData>> book_classRx(@FieldMap Map<String, String> params);

    @POST("/app/interface/booking/booking_type")
    Call<Result<JSONObject>> booking_type();

    /**
     * 通过参数num区分不同的预约接口。
     *
     * @param num
     * @param teacherId
     * @param gradeId
     * @param gradeUnit
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/{num}")
    Observable<Result<BookClassData>> num_booking(@Path("num") String num, @Field("teacher_id") String teacherId,
                                                  @Field("grade_id") String gradeId, @Field("grade_unit") String gradeUnit);

    /**
     * The num value is inserted into the path and "_v2" is added after it. For example, num "abc"
     * posts to /app/interface/booking/abc_v2. Apart from that, the request is num_booking plus the
     * int sortweek, which is sent as its decimal string.
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/{num}_v2")
    Observable<Result<BookClassData>> num_booking_v2(@Path("num") String num, @Field("teacher_id") String teacherId,
                                                     @Field("grade_id") String gradeId, @Field("grade_unit") String gradeUnit, @Field("sortweek") int sortweek);


    /**
     * This method builds the same request as select_unitToC: the same path, the field grade_id and
     * the same result type.
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/select_unit")
    Observable<Result<ResultData<UnitEntity>>> select_untiRx(@Field("grade_id") String gradeId);

    /**
     * 预约上课时间到B端
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking")
    Observable<Result<ResultMakeData>> submit_bookingToB(@Field("teacher_id") String teacherId, @Field("day") String day,
                                                         @Field("time") String time);

    /**
     * 补课
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking")
    Observable<Result<ResultMakeData>> submit_bookingMakeup(@Field("teacher_id") String teacherId, @Field("lesson_id") String lessonId
            , @Field("book_type") String bookType, @Field("date") String date, @Field("time") String time);

    /**暑假预约-->返回数据
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking")
    Observable<Result<ResultMakeData>> submit_bookingToS(@Field("teacher_id") String teacherId);

    /**
     * 获取预约课时ToC
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/select_grade")
    Call<Result<ResultData<SelectGradeEntity>>> select_gradeToC(@Field("page_num") int page_num);

    /**
     * 获取预约课时下的课程单元ToC
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/select_unit")
    Observable<Result<ResultData<UnitEntity>>> select_unitToC(@Field("grade_id") String gradeId);

    /**
     * 提交预约课时到C
     *
     * @param data
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_booking")
    Observable<Result<ResultMakeData>> submit_bookingToC(@Field("data") String data);

    /**
     * 获取预约试听课时ToC
     */
    @POST("/app/interface/booking/trial_lesson_time_sections")
    Observable<Result<BookClassData>> trial_lessonToC();

    /**
     * 提交试听预约
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_trial_lesson")
    Call<JSONObject> submit_trial_lesson(@Field("date") String date, @Field("time") String time);


    /**
     * 提交预约
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_num2")
    Observable<Result<ResultMakeData>> submit_num2(@Field("teacher_id") String teacherId, @Field("date") String date,
                                                   @Field("time") String time, @Field("grade_id") String gradeId, @Field("grade_unit") String gradeUnit);

    /**
     * 预约前确认
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_num2/confirm2")
    Observable<Result<JSONObject>> submit_num2_confirm(@Field("teacher_id") String teacherId, @Field("date") String date,
                                                       @Field("time") String time, @Field("grade_id") String gradeId, @Field("grade_unit") String gradeUnit);



    /**
     * 提交预约
     */

    @FormUrlEncoded
    @POST("/app/interface/booking/submit_num4_v2")
    Observable<Result<ResultMakeData>> submit_num4_v2(@Field("data") String data);

    /**
     * 提交预约
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_num5_v2")
    Observable<Result<ResultMakeData>> submit_num5_v2(@Field("teacher_id") String teacherId, @Field("day") String day,
                                                      @Field("time") String time, @Field("grade_id") String gradeId, @Field("grade_unit") String gradeUnit, @Field("sortweek") int sortweek);



    /**
     * 预约前确认
     * submit_num4_v2 的确认
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_num4_v2/confirm2")
    Observable<Result<JSONObject>> submit_num4_confirm(@Field("data") String data);

    /**
     * 预约前确认
     * submit_num5_v2 的确认
     */
    @FormUrlEncoded
    @POST("/app/interface/booking/submit_num5_v2/confirm2")
    Observable<Result<JSONObject>> submit_num5_confirm(@Field("teacher_id") String teacherId, @Field("day") String day,
                                                       @Field("time") String time, @Field("grade_id") String gradeId, @Field("grade_unit") String gradeUnit, @Field("sortweek") int sortweek);

}
