// Stand-in for Mobile Ads' com.google.android.gms.ads.query.QueryInfo. The ad service isn't rebuilt: a query is
// made at once on this device (a fresh random token for each request); an UNKNOWN format is refused.
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.UUID;

public class QueryInfo {
    private final String query;

    QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        if (format == null || format == AdFormat.UNKNOWN) {
            callback.onFailure("Unsupported ad format: " + format);
            return;
        }
        callback.onSuccess(new QueryInfo(UUID.randomUUID().toString()));
    }
}
