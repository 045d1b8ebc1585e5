/*
 * Fetches a card-collection page URL for a lesson and, when asked to save it, builds a
 * ready-to-launch Intent that openCardCollecting fires only inside two minute windows of each
 * hour. runApiAsyn fills the shared static pair HAS and card_intent from a Runnable handed to
 * Lite.task. openCardCollecting reads that pair and then always resets it, and clear resets it
 * without launching. So runApiAsyn with save set must finish before openCardCollecting for
 * anything to open, and each stored Intent is used at most once.
 */
package com.cytetor.live.card;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.env.EnvApi;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.L;

import drl.arch.hybrid.api.PageOption;

import java.util.Calendar;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Response;

//领卡
public class CardCompat {
    /**
     * HAS and card_intent together mark a pending page. runApiAsyn sets HAS before it builds the
     * Intent, so HAS can be true while card_intent is still null, and readers check both.
     */
    private static boolean HAS = false;
    private static Intent card_intent;

    /**
     * Reads the minute of the device clock and returns true for minutes 23 to 30 and from 53 on,
     * both ends inclusive. For example, 10:27 gives true, while 10:45 gives false.
     */
    public static boolean isEndOfCourse(){
        L.i("CardCompat","isEndOfCourse");
        Calendar calendar = Calendar.getInstance();
        int minute=calendar.get(Calendar.MINUTE);
        L.i("CardCompat","minute="+minute);
        if(minute>= 23 && minute<=30){
            return true;
        }else if(minute>= 53 && minute<=60){
            return true;
        }
        return false;
    }

    /**
     * The page launches only when both fields are set and isEndOfCourse is true. Outside the
     * window the stored page is discarded rather than kept for a later call, because the reset at
     * the end runs on every path. The class-level lock keeps concurrent callers from both
     * launching it.
     */
    public synchronized static void openCardCollecting(Activity activity) {
        L.i("CardCompat", StringCompat.string(" openCardCollecting-->HAS=", Boolean.valueOf(HAS)));
        boolean skip = false;
        if (HAS && card_intent != null) {
            skip = isEndOfCourse();
            if(skip) {
                try {
                    // The launch uses a copy because the shared Intent is nulled right after. HAS
                    // is cleared before startActivity, so a launch that throws still counts as
                    // consumed.
                    Intent intent = new Intent(card_intent);
                    HAS = false;
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String exception = StringCompat.exceptionString(e);
                    Lite.reportEvent(LogEventCompat.buildError("CardError", StringCompat.string(card_intent, " ", exception)));
                } catch (Exception e) {
                    String exception = StringCompat.exceptionString(e);
                    Lite.reportEvent(LogEventCompat.buildError("CardError", StringCompat.string(card_intent, " ", exception)));
                }
            }
        }
        HAS = false;
        card_intent = null;
    }

    /**
     * Drops a pending page without opening it. Unlike openCardCollecting, it is not synchronized.
     */
    public static void clear() {
        L.i("CardCompat","clear");
        HAS = false;
        card_intent = null;
    }

    /**
     * Requests the card for lesson_id and student_id, with the account's uniacid, against the host
     * picked by EnvMode.envUri, and returns at once. With no account nothing is posted and the
     * state stays unchanged. With save false the request still runs and the URL is logged, but
     * nothing is stored.
     */
    public static void runApiAsyn(final String lesson_id, final String student_id,final boolean save) {
        L.i("CardCompat", StringCompat.string("runApiAsyn-START->HAS=", Boolean.valueOf(HAS)));
        final String _apiHost = EnvMode.envUri(EnvApi.URL_CARD_TEST, EnvApi.URL_CARD);
        final AccountItem _account = AccountCompat.getAccountItem();
        if (_account != null) {
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<JSONObject> response = Lite.api.lesionLotCard(_apiHost,lesson_id,student_id,_account.getUniacid());
                        L.i("CardCompat",StringCompat.string("code=",response.code()));
                        if (response.isSuccessful()) {
                            JSONObject json =  response.body();
                            if (json != null){
                                L.i("CardCompat",json.toJSONString());
                                int code = json.getIntValue("code");
                                // A page is stored only when the HTTP call succeeds, the body's
                                // code is 200, data exists, url is non-empty and data's state is
                                // 200. Any other outcome leaves HAS and card_intent untouched.
                                if (code == 200) {
                                    JSONObject data = json.getJSONObject("data");
                                    if (data != null) {
                                        String url = data.getString("url");
                                        int state = data.getIntValue("state");
                                        if(!TextUtils.isEmpty(url) && state == 200) {
                                            if(save) {
                                                HAS = true;

                                                // Defaults for the page (no title bar, no
                                                // swipe-back, no back navigation) are set before the
                                                // option is passed to readPageData together with
                                                // data.
                                                PageOption option = new PageOption();
                                                option.hideTitleBar = true;
                                                option.swipeBack = false;
                                                option.canGoBack = false;
                                                PageOption.readPageData(data, option);
                                                Intent intent = new Intent();
                                                // A screen of "landscape" picks the horizontal
                                                // activity. "portrait", any other value or null
                                                // picks HybridWebActivity, since TextUtils.equals
                                                // accepts null.
                                                if (TextUtils.equals(option.screen, "portrait")) {
                                                    intent.setClassName(CoreKit.getPkg(), "drl.arch.hybrid.ui.HybridWebActivity");
                                                } else if (TextUtils.equals(option.screen, "landscape")) {
                                                    intent.setClassName(CoreKit.getPkg(), "drl.arch.hybrid.ui.HybridHorizontalActivity");
                                                } else {
                                                    intent.setClassName(CoreKit.getPkg(), "drl.arch.hybrid.ui.HybridWebActivity");
                                                }
                                                intent.putExtra(Keys.KEY_URL, url);
                                                intent.putExtra(Keys.KEY_CAN_GOBACK, option.canGoBack);
                                                intent.putExtra(Keys.KEY_HIDE_TITLEBAR, option.hideTitleBar);
                                                intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, option.titleBarColor);
                                                intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, option.statusbarColor);
                                                intent.putExtra(Keys.KEY_SWIPE_BACK, option.swipeBack);
                                                // The title extra is only added when a non-empty
                                                // title is present.
                                                if (!TextUtils.isEmpty(option.title)) {
                                                    intent.putExtra(Keys.KEY_TITLE, option.title);
                                                }

                                                // CLEAR_TOP closes any activities above an existing
                                                // instance of the target in its task.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // The Intent is stored last, after every extra is in
                                                // place; openCardCollecting launches a copy of it.
                                                card_intent = intent;
                                            }

                                            L.i("CardCompat", StringCompat.string(" runApiAsyn--url:" ,  url));
                                        }
                                    }
                                }
                            }
                        } else {
                            L.i("CardCompat", StringCompat.string(" runApiAsyn--error:" , response.errorBody().string()));
                        }
                    } catch (Exception e) {
                        // Exceptions are swallowed here, so a failed request leaves earlier state
                        // as it was, and the closing log still runs.
                        e.printStackTrace();
                    }

                    L.i("CardCompat", StringCompat.string(" runApiAsyn-END->HAS=", Boolean.valueOf(HAS)));
                }
            });
        }

    }
}
