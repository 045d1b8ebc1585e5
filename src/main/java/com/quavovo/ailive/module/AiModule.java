/*
 * Holds the live-lesson components together with the activity, session and views they share. The
 * constructor creates the components together and destroy tears them down. Components built with a
 * reference to this module reach one another through its public fields.
 */
package com.quavovo.ailive.module;

import com.cytetor.live.module.Session;
import com.cytetor.live.module.Views;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.quavovo.ailive.download.Downloader;
import com.quavovo.ailive.download.MultiDownloader;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.impl.ZeGoEngineImpl;
import com.quavovo.ailive.media.Audio;
import com.quavovo.ailive.media.AudioImpl;
import com.quavovo.ailive.module.impl.AiErrorImpl;
import com.quavovo.ailive.route.AiRouteManager;
import com.quavovo.ailive.route.RouteManager;

public class AiModule {
    /**
     * AI 调试开关
     */
    public final boolean aiDebug= ApolloCompat.enable("api_debug_ai",false);
    public RouteManager route;
    public Session session;
    public Views views;
    public BaseFragmentActivity activity;
    public Audio audio;
    public Downloader downloader;
    public AiMediaEngine mediaEngine;
    public AiError error;//错误处理和初始化状态流程控制

    public AiModule(BaseFragmentActivity activity
            ,Session session
            ,Views views
            , AiData aiData){
        // error is created first, and the media engine gets the module and lesson number before
        // AiRouteManager receives it. The downloader URL comes from aiData and may be null for
        // non-incoming launches.
        error=new AiErrorImpl(this);
        this.activity = activity;
        this.session = session;
        this.views = views;
        mediaEngine= new ZeGoEngineImpl();
        mediaEngine.setAiModule(this);
        mediaEngine.setLessonNo(aiData.lessonNo);
        route = new AiRouteManager(this,mediaEngine);
        audio=new AudioImpl(this);
        downloader=new MultiDownloader();
        downloader.setUrl(aiData.downloadUrl);
    }

    /**
     * Each component is disposed and its field set to null, so a repeated call skips it. The route
     * goes first and error last, and every field reads as null afterwards.
     */
    public void destroy(){
        if(route!=null){
            route.dispose();
            route=null;
        }
        if(audio!=null){
            audio.dispose();
            audio=null;
        }
        if(downloader!=null){
            downloader.destroy();
            downloader=null;
        }
        if(mediaEngine!=null){
            mediaEngine.dispose();
            mediaEngine=null;
        }
        if(error!=null){
            error.dispose();
            error=null;
        }
        session=null;
        views=null;
        activity=null;
    }
}
