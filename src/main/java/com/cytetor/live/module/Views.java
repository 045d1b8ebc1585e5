/*
 * UI hooks that show or hide status tips and show toast messages.
 */
package com.cytetor.live.module;

import com.alibaba.fastjson.JSONObject;

public interface Views {

	void showStatusTips(String type, String tips, JSONObject data, String click);

	void hideStatusTips(boolean ignoreUi);
	
	void showToast(int duration, int res);
}
