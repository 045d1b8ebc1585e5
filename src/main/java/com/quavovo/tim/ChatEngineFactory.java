package com.quavovo.tim;

import com.chat.kit.ChatClient;
import com.ralberen.kernel.util.L;

public class ChatEngineFactory {

	private static ChatClient engine;
	
	/**
	 * Only the first install creates the client, in ChatClient's slot, so that both slots hold the
	 * same engine. Later calls are ignored until destory() clears it. If creation fails, the client
	 * stays null.
	 */
	public static final void install(Class<? extends ChatClient> clz){
		L.i("ChatEngineFactory", "install");
		if(engine==null){
			ChatClient.install(clz);
			engine = ChatClient.getInstance();
		}
	}
	
	/**
	 * Returns null before install, after a failed install, or after destory().
	 */
	public static ChatClient getInstance(){
		return engine;
	}
	
	/**
	 * Disposes the client and clears it so that install() can create a new one.
	 */
	public static void destory(){
		L.i("ChatEngineFactory", "destory");
		if(engine!=null){
			ChatClient.destory();
			engine = null;
		}
	}
	
	public static void unInitUI(){
		L.i("ChatEngineFactory", "unInitUI");
		if(engine!=null){
			engine.unInitUI();
		}
	}
	
	public static void logout(boolean isAllLogined){
		L.i("ChatEngineFactory", "logout");
		if(engine!=null){
			engine.logout(isAllLogined);
		}
	}
}
