// Stand-in for the Facebook SDK's CallbackManagerImpl (served only as an AAR).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, Callback> callbacks = new ConcurrentHashMap<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the Facebook SDK, no static callbacks are tried: an unregistered code gives
        // false.
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
