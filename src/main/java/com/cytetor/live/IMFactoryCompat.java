/*
 * Wraps chat engine setup and teardown behind static calls that each return at once while ENABLE
 * is false. initFactory has to run first. It registers the message activity and engine class,
 * attaches the spare listener, picks an avatar URI from the current account, and hands nickname
 * and avatar to the engine before it sets mInit. loginAsync, setNickName and sendCustomMessage
 * forward to the factory instance only when one exists. unInitUI and destory do nothing until
 * initFactory has completed.
 */
package com.cytetor.live;

import android.net.Uri;
import android.text.TextUtils;

import com.chat.kit.ChatKit;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.account.GenderCompat;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.UriCompat;
import com.quavovo.tim.ChatEngineFactory;
import com.quavovo.tim.TIMChatEngine;
import com.quavovo.tim.session.activity.TP2PMessageActivity;

import org.prisavex.framework.rtm.OnSpareListener;

public class IMFactoryCompat {
    private static boolean ENABLE = true;
	/**
	 * Set only at the end of initFactory, so repeat initFactory calls return early. Nothing in
	 * this class sets it back to false.
	 */
	private static boolean mInit = false;
	
	private static final String TAG = "IMFactoryCompat";

    public static void initFactory(OnSpareListener spareListener) {
        L.i(TAG, ":initFactory");
    	if (!ENABLE) {
			return;
		}
    	if (mInit) {
			return;
		}
        ChatKit.init(TP2PMessageActivity.class);
        ChatEngineFactory.install(TIMChatEngine.class);
        ChatEngineFactory.getInstance().setSpareListener(spareListener);
        // An account with no avatar gets a bundled default chosen by gender, and an unknown gender
        // gets the same image as male. In that case headUrlString stays empty, so the engine
        // receives an empty avatar string. Otherwise the parsed remote URI goes to both ChatKit
        // and the engine.
        AccountItem item = AccountCompat.getAccountItem();
        String head = item.getAvatar();
        String headUrlString = "";
        if (TextUtils.isEmpty(head)) {
            if (GenderCompat.isMale(String.valueOf(item.getGender()))) {
                ChatKit.setAvatorUri(UriCompat.buildTeacherAvatarDefault(CoreKit.getContext(), R.mipmap.iv_student_avator_nan_web));
            } else if (GenderCompat.isFemale(String.valueOf(item.getGender()))) {
                ChatKit.setAvatorUri(UriCompat.buildTeacherAvatarDefault(CoreKit.getContext(), R.mipmap.iv_student_avator_nv_web));
            } else {
                ChatKit.setAvatorUri(UriCompat.buildTeacherAvatarDefault(CoreKit.getContext(), R.mipmap.iv_student_avator_nan_web));
            }
        } else {
            Uri headUrl = UriCompat.parseTeacherAvatarUri(head);
            ChatKit.setAvatorUri(headUrl);
            headUrlString = headUrl.toString();
        }
        // Runs after install and setSpareListener so that getInstance inside setNickName has an
        // engine to forward to.
        setNickName(item.getNickname(), headUrlString);
		mInit = true;
    }

    public static void loginAsync() {
        L.i(TAG, ":loginAsyn");
    	if (!ENABLE) {
			return;
		}
        if (ChatEngineFactory.getInstance() != null) {
            ChatEngineFactory.getInstance().loginAsync();
        }
    }

    public static void setNickName(String name, String head) {
        L.i(TAG, new String[]{":setNickName-->", name});
    	if (!ENABLE) {
			return;
		}
        if (ChatEngineFactory.getInstance() != null) {
            ChatEngineFactory.getInstance().setNickName(name, head);
        }
    }

    /**
     * isSpare is passed straight to the factory logout. With destory set, the factory is also torn
     * down, and unlike destory() below this path does not check mInit.
     */
    public static void logout(boolean destory, boolean isSpare) {
        L.i(TAG, ":logout");
    	if (!ENABLE) {
			return;
		}
        ChatEngineFactory.logout(isSpare);
        if (destory) {
            ChatEngineFactory.destory();
        }
    }

    public static void sendCustomMessage(String classRoom, byte[] data) {
    	L.i(TAG, ":sendCustomMessage");
    	if (!ENABLE) {
    		return;
    	}
        if (ChatEngineFactory.getInstance() != null) {
            ChatEngineFactory.getInstance().sendCustomMessage(classRoom, data);
        }
    }

	public static void unInitUI() {
		L.i(TAG, ":unInitUI");
    	if (!ENABLE) {
    		return;
    	}
    	if (!mInit) {
    		return;
    	}
    	ChatEngineFactory.unInitUI();
	}
	
	public static void destory() {
		L.i(TAG, ":destory");
    	if (!ENABLE) {
    		return;
    	}
    	if (!mInit) {
    		return;
    	}
    	ChatEngineFactory.destory();
	}
}
