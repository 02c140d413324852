package callback;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * The per-Activity host of the login channels: a headless fragment that starts sign-in screens for
 * a result and hands every activity result, and its own end, to the listeners on its registry.
 * A platform fragment takes any request code, 100001 included.
 */
public class LoginCallback extends Fragment {
    private static final String TAG = "sfsdk_login_host";
    private final ResultListenerRegistry registry = new ResultListenerRegistry();

    public LoginCallback() {
    }

    /**
     * The host of this activity, added on first use. Call it on the UI thread.
     */
    public static LoginCallback get(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        LoginCallback host = (LoginCallback) manager.findFragmentByTag(TAG);
        if (host == null) {
            host = new LoginCallback();
            manager.beginTransaction().add(host, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return host;
    }

    public ResultListenerRegistry getResultRegistry() {
        return registry;
    }

    /**
     * True while the host is attached and its activity is not finishing.
     */
    public boolean isValid() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing();
    }

    /**
     * This host is a platform fragment, so it has no androidx fragment.
     */
    public androidx.fragment.app.Fragment getFragment() {
        return null;
    }

    public Fragment getPlatformFragment() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        registry.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registry.onReset();
    }
}
