/*
 * Describes one lesson-call analytics event: an action code, an optional reason code, a URL with
 * its board type, and a lesson id. Static factories build it, and toJSONObject flattens it into a
 * fastjson object for reporting.
 */
package com.quavovo.analytics.event.impl;

import com.alibaba.fastjson.JSONObject;

public class LessonEvent {
   /**
    * 行为动作
    * 1 点击连接
    * 2 挂断
    * 3 未接通挂断
    * 4 拒接
    * 11 客户端执行webview reload操作
    */
   public static final int ACTION_CONNECT = 1;
   public static final int ACTION_HANG_UP = 2;
   public static final int ACTION_UNCONNECTED_HANG_UP = 3;
   public static final int ACTION_REFUSE = 4;
   
   /**
    * 行为动作（扩展日志）
    */
   public static final int ACTION_CONNECT_WEBVIEW_RELOAD = 11;

   /**
    * Default reason when no one sets one; DESC_ACTION_NULL (-1) is a separate value for a reason
    * that is explicitly empty.
    */
   public static final int DESC_NONE = 0;

   /**
    * 学生挂断
    */
   public static final int DESC_STUDENTS_HANG_UP = 1;

   /**
    * 学生网络异常挂断
    */
   public static final int DESC_STUDENT_NETWORK_ERROR_HANG_UP = 2;

   /**
    * 学生老师端结束上课两个都挂断
    */
   public static final int DESC_STUDENT_TEACHER_END_HANG_UP = 3;

   /**
    * 学生老师端发生错误两个都挂断
    */
   public static final int DESC_STUDENT_TEACHER_ERROR_HANG_UP = 4;

   /**
    * 学生注销挂断
    */
   public static final int DESC_STUDENT_LOGOUT_HANG_UP = 5;

   /**
    * 空描述行为
    */
   public static final int DESC_ACTION_NULL = -1;


   /**
    * String codes passed as webBoardType to build(int, String, String) and stored in urlType.
    */
   public static final String WEBBOARDTYPE_FILE         = "1";
   public static final String WEBBOARDTYPE_ONLINE       = "2";
   public static final String WEBBOARDTYPE_LOCAL_TO_ONLINE       = "3";

   private int desc = DESC_NONE;
   private int act;
   private String url;
   private String lid;

   /**
    * Starts empty rather than null, unlike url and lid, so toJSONObject writes a string for
    * urlType unless setUrlType stores null.
    */
   private String urlType = "";


   public static LessonEvent build(int act) {
      return new LessonEvent(act);
   }

   public static LessonEvent build(int act, int desc) {
      LessonEvent event = new LessonEvent(act);
      event.setDesc(desc);
      return event;
   }

   /**
    * Leaves desc at DESC_NONE and lid unset; for example build(ACTION_CONNECT_WEBVIEW_RELOAD, url,
    * WEBBOARDTYPE_ONLINE) gives act 11, desc 0 and urlType "2".
    */
   public static LessonEvent build(int act, String url, String webBoardType) {
      LessonEvent event = new LessonEvent(act);
      event.setUrl(url);
      event.setUrlType(webBoardType);
      return event;
   }

   public LessonEvent() {

   }

   public LessonEvent(int act) {
      this.act = act;
   }

   /**
    * Puts all five fields under their field names on every call, including a null url or lid,
    * since no factory sets lid.
    */
   public JSONObject toJSONObject(){
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("act", act);
      jsonObject.put("desc", desc);
      jsonObject.put("url", url);
      jsonObject.put("lid", lid);
      jsonObject.put("urlType", urlType);

      return jsonObject;
   }

   public int getDesc() {
      return desc;
   }

   public void setDesc(int desc) {
      this.desc = desc;
   }

   public int getAct() {
      return act;
   }

   public void setAct(int act) {
      this.act = act;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getLid() {
      return lid;
   }

   public void setLid(String lid) {
      this.lid = lid;
   }

   public String getUrlType() {
      return urlType;
   }

   public void setUrlType(String urlType) {
      this.urlType = urlType;
   }
}
