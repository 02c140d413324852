/*
 * The store operations the SDK calls, so that each store can supply its own implementation.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import api.ResultCallback;

import java.io.IOException;
import java.util.List;

public interface StoreService {
    void init(Application application);

    void bindActivity(Activity activity);

    void requestReview(Activity activity, ResultCallback resultCallback);

    /**
     * packageName is the store identifier of the listing to open; returns whether a listing was
     * opened.
     */
    boolean openStoreListing(Context context, String packageName);

    /**
     * May return null when the store adds no plugins.
     */
    List getRemotePlugins();

    String getPlatformName();

    /**
     * Can block, and fails with the listed Play services or I/O exceptions.
     */
    String queryAdvertisingId(Context context) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException, IOException;

    void setUserId(String userId);

    void bindContext(Context context);
}
