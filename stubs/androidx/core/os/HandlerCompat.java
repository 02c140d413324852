// Stand-in for androidx.core.os.HandlerCompat (androidx.core is served only as an AAR).
package androidx.core.os;

import android.os.Handler;
import android.os.Message;

public final class HandlerCompat {
    private HandlerCompat() {
    }

    /** Posts the runnable with a token, so Handler.removeCallbacksAndMessages(token) can cancel it. */
    public static boolean postDelayed(Handler handler, Runnable r, Object token, long delayMillis) {
        Message message = Message.obtain(handler, r);
        message.obj = token;
        return handler.sendMessageDelayed(message, delayMillis);
    }
}
