/*
 * Holds one tip message: an int type matching one of the three TYPE_ constants, a text body, and a
 * time string produced from the timestamp by DataUtil.makeTimeHour. Both factories fill all three
 * fields the same way, and the four-argument one can also hand the new event to the
 * TipsEventManager singleton for caching.
 */
package com.cytetor.live.quick.pad.entity;

import com.cytetor.live.quick.pad.TipsEventManager;
import com.ralberen.kernel.util.DataUtil;

/**
 * 功能描述：提示消息体
 */
public class TipsEvent {

	public static final int TYPE_TIPS = 1;
	public static final int TYPE_MY = 2;
	public static final int TYPE_TEACHER = 3;
	private int msgType;
	private String body;
	private String time;

	public static TipsEvent build(int type, String body, long timestamp) {
		TipsEvent event = new TipsEvent();
		event.setTime(DataUtil.makeTimeHour(timestamp));
		event.setBody(body);
		event.setMsgType(type);
		return event;
	}

	public static TipsEvent build(int type, String body, long timestamp, boolean isCache) {
		TipsEvent event = new TipsEvent();
		event.setTime(DataUtil.makeTimeHour(timestamp));
		event.setBody(body);
		event.setMsgType(type);
		// If the manager is not initialised, the event is still returned but silently not stored,
		// even when isCache is true.
		if (isCache && TipsEventManager.isInit()) {
			TipsEventManager.getInstance().addMessage(event);
		}
		return event;

	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
