/*
 * Wraps a single log-file URL, which can only be created through create because the constructor is
 * private, and exposes it as a one-key fastjson object under "url".
 */
package com.quavovo.analytics.event.impl;

import com.alibaba.fastjson.JSONObject;

public class LogFileEvent {
   private String url;

   public static LogFileEvent create(String url){
      return new LogFileEvent(url);
   }

   private LogFileEvent(String url){
      this.url = url;
   }

   public JSONObject toJSONObject(){
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("url", url);

      return jsonObject;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }
}
