/*
 * Sends session data as channel messages. Packets are turned into JSON, wrapped in an RTSMessage
 * built with code 6, and the wrapper is serialized again. The result is then sent on the named
 * channel through the engine proxy. The list and single-packet paths share this flow and differ
 * only in the inner serialization. Null or empty input is dropped, and a missing proxy is only
 * logged.
 */
package com.live.rts.core;

import com.alibaba.fastjson.JSON;
import com.ralberen.kernel.util.L;
import com.ralberen.rts.core.LiveControllerChat;
import com.evdano.im.packet.Packet;
import com.norravo.compat.PacketCompat;
import com.norravo.entity.RTSMessage;

import java.util.List;

/**
 * 声网通道的消息处理
 * 
 *
 */
public class AgoraControllerChat  extends LiveControllerChat{

	private final String TAG = "AgoraControllerChat";
	
	/**
	 * 发送消息
	 * @param sessionId
	 * @param channel
	 * @param _list
	 */
	@Override
	public void sendListToRemote(String sessionId, String channel, List<Packet> _list){
		if(_list == null || _list.isEmpty()){
			return;
		}
	    // The list is serialized by PacketCompat with the argument 31, while the single-packet
	    // path uses plain JSON.
	    String data = PacketCompat.toJSONString(_list, 31);
	    if (getRTSEngineProxy() != null) {
	      RTSMessage _newMessage = RTSMessage.newBuild(6, data);
	      String _msgJSON = JSON.toJSONString(_newMessage);
	      getRTSEngineProxy().sendChannelMessage(channel, _msgJSON);
		  
		  L.i(TAG, "SEND DATA BYTES = " + _msgJSON.getBytes().length);
	    } else {
	    	L.i(TAG, "RTSEngineProxy NULL.....ERROR");
	    }
	}

	/**
	 *发送单个RTS消息
	 */
	@Override
	public void sendToRemote(String sessionId,String channel, Object _rtsPacket) {
		if(_rtsPacket == null){
			return;
		}
	    String data = JSON.toJSONString(_rtsPacket);
	    if (getRTSEngineProxy() != null) {
	      RTSMessage _newMessage = RTSMessage.newBuild(6, data);
	      String _msgJSON = JSON.toJSONString(_newMessage);
	      getRTSEngineProxy().sendChannelMessage(channel, _msgJSON);
		  
		  L.i(TAG, "SEND DATA BYTES = " + _msgJSON.getBytes().length);
	    } else {
	    	L.i(TAG, "RTSEngineProxy NULL.....ERROR");
	    }
	}

	
}
