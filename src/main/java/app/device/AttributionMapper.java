/*
 * Translates attribution media-source identifiers into short display labels. sourceMap takes raw
 * source keys to network identifiers (for example "youtube" to "googleadwords_int"), and labelMap
 * takes those identifiers, plus a few extra ones, to labels such as "Google". getSourceLabel reads
 * only labelMap and falls back to its input. Chaining sourceMap and then labelMap is therefore
 * left to callers.
 */
package app.device;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 投放源映射
 */
public class AttributionMapper {

    /**
     * Several keys can share one value: "gad_source" and "youtube" both give "googleadwords_int",
     * and "maf" and "myappfre" both give "myappfre_int". The map is a raw, mutable anonymous
     * HashMap subclass, so entries can still be added or replaced at runtime.
     */
    public static final Map sourceMap = new HashMap<String, String>() {
        {
            //自归因
            put("google-play", "organic");

            //GOOGLE投放
            put("gad_source", "googleadwords_int");
            put("youtube", "googleadwords_int");

            //Meta投放
            put("facebook", "Facebook Ads");
            put("instagram", "Facebook Ads");

            //以下为广告投放
            put("applovin", "applovin_int");
            put("unityads", "unityads_int");
            put("tiktokglobal", "tiktokglobal_int");
            put("bytedanceglobal", "bytedanceglobal_int");
            put("kwai", "kwaiforbusiness_int");
            put("adjoe", "adjoe_int");
            put("moloco", "moloco_int");
            put("huawei", "huaweiadsglobal_int");
            put("xiaomi", "xiaomiglobal_int");
            put("bigo", "bigoads_int");
            put("mintegral", "mintegral_int");

            //非自然流量
            put("qimai", "qimaidata");
            put("torox", "offertoronew_int");
            put("mistplay", "mistplay_int");
            put("freecash", "freecash_int");
            put("taurus", "taurus_int");
            put("maf", "myappfre_int");
            put("myappfre", "myappfre_int");
            put("snakzy", "helisplaynnf_int");
            put("helisplaynnf", "helisplaynnf_int");
        }
    };

    /**
     * Keys are matched case-sensitively, which is why both "organic" and "Organic" are listed.
     * Some keys, such as "restricted" and "metaweb_int", are not produced by sourceMap and must
     * come straight from the caller.
     */
    public static final Map labelMap = new HashMap<String, String>() {
        {
            //自归因
            put("organic", "Organic");
            put("Organic", "Organic");

            //GOOGLE投放
            put("googleadwords_int", "Google");

            //Meta投放
            put("restricted", "Meta");
            put("Facebook Ads", "Meta");
            put("metaweb_int", "Meta");

            //以下为广告投放
            put("applovin_int", "AppLovin");
            put("unityads_int", "Unity");
            put("tiktokglobal_int", "TikTok");
            put("bytedanceglobal_int", "TikTok");
            put("kwaiforbusiness_int", "Kwai");
            put("adjoe_int", "Adjoe");
            put("moloco_int", "Moloco");
            put("huaweiadsglobal_int", "Huawei");
            put("xiaomiglobal_int", "Xiaomi");
            put("bigoads_int", "Bigo");
            put("mintegral_int", "Mintegral");

            //非自然流量
            put("qimaidata", "Qimai");
            put("offertoronew_int", "Torox");
            put("mistplay_int", "Mistplay");
            put("freecash_int", "Freecash");
            put("taurus_int", "Taurus");
            put("myappfre_int", "MyFreeApp");
            put("helisplaynnf_int", "Snakzy");
        }
    };

    /**
     * Example: "tiktokglobal_int" gives "TikTok". "some_src" has no entry, so the lookup is null
     * and the input comes back unchanged. Null or empty input is also returned as is.
     */
    public static String getSourceLabel(String mediaSource) {
        if (!TextUtils.isEmpty(mediaSource)) {
            Object label = labelMap.get(mediaSource);
            // The cast is needed because labelMap is a raw Map. A missing key gives null, which
            // TextUtils treats as empty, so control falls through to the fallback.
            if (!TextUtils.isEmpty((String) label)) {
                return (String) label;
            }
        }
        return mediaSource;
    }
}
