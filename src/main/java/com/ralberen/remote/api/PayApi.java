package com.ralberen.remote.api;

import com.ralberen.okface.result.OrderData;
import com.ralberen.okface.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PayApi {

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("/app/interface/order/cancel_order")
    Call<Result> cancel_order(@Field("order_id") String order_id);

    /**
     * 订单列表
     */
    @FormUrlEncoded
    @POST("/app/interface/order/orderlist")
    Call<Result<OrderData>> orderlist(@Field("type") String type, @Field("pagenum") String pagenum);
}
