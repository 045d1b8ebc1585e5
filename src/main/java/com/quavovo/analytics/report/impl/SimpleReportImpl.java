/*
 * Sends one log event request through the shared Lite API and returns whether the HTTP response
 * was successful, masking device fields first when the user's log setting is off.
 */
package com.quavovo.analytics.report.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.logger.LogEventRequest;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.report.ReportTask;

import java.net.SocketTimeoutException;

import org.prisavex.framework.Lite;

import retrofit2.Response;

public class SimpleReportImpl implements ReportTask {

	@Override
	public boolean reportEvent(LogEventRequest request) {
		boolean flag = false;
		try {
			int code = 0;
			try {
				L.i("COUNT", "reportEvent->Request=", JSON.toJSONString(request));
				String mobile = AccountCompat.getMobile();
				/*统计字段*/
				int isLogEnable = Lite.kvCache.readToInt(mobile + "__SETINGS_LOGS", 1);
				if (isLogEnable !=1){
					request.getInfo().setType("-");
					request.getInfo().setOs("-");
					request.getInfo().setModel("-");
					request.getInfo().setNetwork("-");
				}
				L.i("COUNT", "reportEvent->处理后的Request=", JSON.toJSONString(request));

				Response<JSONObject> response = Lite.api.pushError(request);
				// A null response leaves code at 0 and flag at false.
				if (null != response) {
					code = response.code();
					flag = response.isSuccessful();
				}
				L.i("COUNT", "reportEvent->Response=", code, " ", flag);

			} catch (SocketTimeoutException e) {
				L.e("COUNT", e.getMessage());
			}catch (Exception exception){
				L.e("COUNT", exception.getMessage());
			}
		}catch (Throwable throwable){

        }

		// Exceptions and errors never propagate, so callers learn of a failure only through a
		// false result.
		return flag;
	}


}
