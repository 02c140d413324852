/*
 * Adapts a QueryInfo generation callback to a SignalCallback: failure messages pass through
 * unchanged, and success hands on the stored ad unit id together with the query string and the
 * QueryInfo itself.
 */
package ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import ads.signal.SignalCallback;

public class QueryInfoCallbackAdapter extends QueryInfoGenerationCallback {

    private SignalCallback callback;
    private String adUnitId;

    public QueryInfoCallbackAdapter(String adUnitId, SignalCallback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    @Override
    public void onFailure(String message) {
        this.callback.onFailure(message);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        this.callback.onSuccess(this.adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
