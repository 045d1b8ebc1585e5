/*
 * Keeps a cached list of phrase labels in Lite.kvCache and refreshes it from the server at most
 * once every 30 minutes. update fetches the phrase entities, turns each one into its label, and
 * stores the labels as a JSON array together with the save time. cacheList reads that array back.
 * isUpdate compares the stored time with the current time, and the async methods only queue update
 * on Lite.task.
 */
package com.chat.kit.common.ui.dialog.compat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.entity.PhraseEntity;
import com.ralberen.remote.result2.ResultV2;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

import retrofit2.Response;

public class PhraseCompat {

    /**
     * Queues a refresh only when no save time has ever been stored.
     */
    public static void firstUpdateAsyn(){
        //第一次初始化请求
        String time = Lite.kvCache.read("key_cache_phrase_time", "");
        if (TextUtils.isEmpty(time)) {
            updateAsyn();
        }
    }

    public static void updateAsyn(){
        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    //同步方法
    public static void update(){
        boolean isUpdate = isUpdate();
        L.i("PhraseCompat",StringCompat.string("-->update-->isUpdate=",Boolean.valueOf(isUpdate)));
        if(isUpdate){
            //need update
            try {
                Response<ResultV2<List<PhraseEntity>>> response = Lite.api.studentIndex();
                if(response.isSuccessful()){
                    ResultV2<List<PhraseEntity>> result = response.body();
                    if (result.isSuccessful()) {
                        //缓存我的列表
                        List<PhraseEntity> data = result.getData();
                        if (data != null) {
                            List<String> titles = new ArrayList<>();
                            for (PhraseEntity phraseEntity : data) {
                                String content = phraseEntity.toLabel();
                                titles.add(content);
                            }
                            // The save time is written only after the labels, and only when the
                            // server returned non-null data. A failed request therefore keeps the
                            // old time, and the next call retries.
                            Lite.kvCache.save("key_cache_phrase", JSON.toJSONString(titles));

                            Lite.kvCache.save("key_cache_phrase_time", String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never returns null: a missing key, an empty string or JSON that cannot be parsed all give an
     * empty list.
     */
    public static List<String> cacheList(){
        List<String> list = new ArrayList<>();
        try {
            String contents = Lite.kvCache.read("key_cache_phrase",null);
            if (!TextUtils.isEmpty(contents)) {
                List<String> historyLists = JSON.parseArray(contents, String.class);
                if (historyLists != null && historyLists.size() > 0) {
                    list.addAll(historyLists);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean isUpdate() {
        final String s = Lite.kvCache.read("key_cache_phrase_time", "");
        if (!TextUtils.isEmpty(s)) {
            long time = Long.parseLong(s);
            // 1000*60*60/2 is 1,800,000 ms, which is 30 minutes. A time saved 20 minutes ago
            // returns false, one saved 31 minutes ago returns true, and no saved time returns
            // true.
            if ((System.currentTimeMillis() - time) > (1000 * 60 * 60 / 2)) {
                return (true);
            }
            return (false);
        }
        return (true);
    }

}
