/*
 * Turns a Retrofit response body into the target type with fastjson, after reading it as UTF-8
 * text and patching it: text before the first brace is cut, empty arrays become null and an empty
 * body becomes an empty object. If typed parsing still fails, the text is parsed as a generic
 * object, written out again without empty arrays through PropertyFilterImpl and parsed once more.
 */
package org.prisavex.framework.retrofit.converter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralberen.kernel.util.L;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(value.source());
        String tempStr = bufferedSource.readUtf8();
        bufferedSource.close();

        //兼容处理
        if (!TextUtils.isEmpty(tempStr)) {
            // Text that starts with an array is left alone; otherwise abc{"a":1} becomes {"a":1}.
            if (tempStr.indexOf("{") >= 0 && !tempStr.trim().startsWith("[")) {
                int start = tempStr.indexOf("{");
                tempStr = tempStr.substring(start);
            }

            if (tempStr.indexOf(":[]") > -1) {
                L.i("JSON", new String[]{"replaceAll=", tempStr});
                // Matches only a colon directly followed by [], so "list":[] becomes "list":null,
                // while "list": [] is left for the fallback.
                tempStr = tempStr.replaceAll(":\\[\\]", ":null");
                L.i("JSON", new String[]{"new=", tempStr});
            }
        }

        try {
            tempStr = TextUtils.isEmpty(tempStr) ? new JSONObject().toJSONString() : tempStr;
            return JSON.parseObject(tempStr, type);
        } catch (Exception e) {
            // 解析失败时过滤掉空数组后重新解析
            JSONObject replaceJson = JSON.parseObject(tempStr);
            String replaceJsonStr = JSON.toJSONString(replaceJson, new PropertyFilterImpl(), new SerializerFeature[]{});
            T javaBean = JSON.parseObject(replaceJsonStr, type);
            e.printStackTrace();
            return javaBean;
        }
    }
}
