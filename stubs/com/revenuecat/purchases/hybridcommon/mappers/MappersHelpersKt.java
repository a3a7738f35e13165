package com.revenuecat.purchases.hybridcommon.mappers;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/* Stand-in for the RevenueCat hybrid layer (billing): maps and lists to JSON, by org.json. */
public final class MappersHelpersKt {

    public static JSONObject convertToJson(Map<String, ?> map) {
        return new JSONObject(map);
    }

    public static JSONArray convertToJsonArray(List<?> list) {
        return new JSONArray(list);
    }
}
