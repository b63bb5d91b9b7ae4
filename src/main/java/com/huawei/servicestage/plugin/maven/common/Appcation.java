/*
 * Standalone main that parses a single-quoted JSON sample with Gson's lenient JsonParser and
 * prints whatever sits under job for the lower-case key execution_status, the fallback key
 * RequestManagerV2 also reads.
 */
package com.huawei.servicestage.plugin.maven.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Appcation {
    public static void main(String[] args) {
        String str = "{'job':{'EXECUTION_STATUS':'shidezhidfef'}}";

        // 创建JSON解析器
        JsonParser parser = new JsonParser();

        // 将JSON字符串解析为JsonObject对象
        JsonObject root = parser.parse(str).getAsJsonObject();

        // 获取指定字段的值
        JsonObject job = root.getAsJsonObject("job");
        JsonElement execution_status = job.get("execution_status");
        System.out.println(execution_status);
    }
}
