// Stand-in for androidx.fragment.app.Fragment (androidx.fragment is served only as an AAR). The SDK's login host is a
// platform fragment, so no androidx fragment is ever attached to an activity here.
package androidx.fragment.app;

import android.content.Intent;

public class Fragment {
    public void startActivityForResult(Intent intent, int requestCode) {
        throw new IllegalStateException("Fragment " + this + " not attached to Activity");
    }
}
