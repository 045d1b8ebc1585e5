/*
 * Logs each property's name and value type during serialization and keeps the property unless its
 * value is a JSONArray with no elements; null values, objects and non-empty arrays all pass.
 */
package org.prisavex.framework.retrofit.converter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.ralberen.kernel.util.L;

/**
 * json 解析失败，进行过滤，去掉空的JSONArray
 */
public class PropertyFilterImpl implements PropertyFilter {

    @Override
    public boolean apply(Object object, String name, Object value) {
        L.i2("JSON", "apply->", " name=",
                name, " value=", value == null ? "null" : value.getClass().getName());
        // Returning false drops the property, so "tags":[] is omitted while "tags":[1] stays.
        return !(value instanceof JSONArray) || ((JSONArray) value).size() > 0;
    }
}
