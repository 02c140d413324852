package app.session;

import android.app.Activity;
import android.content.Context;

import app.GameSdk;
import app.account.LoadingDialogHelper;
import callback.LoginCallback;
import model.ProfileInfo;
import app.thread.ThreadUtils;

import dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * Base for login channels. It keeps the context, a weak reference to the login callback and the
 * loading dialog, and reports results to LoginManager on the UI thread.
 */
public abstract class BaseLoginChannel implements LoginChannel {
    protected Context context;
    /**
     * A weak reference, so a channel does not keep the callback, and the activity behind it,
     * reachable.
     */
    protected WeakReference<LoginCallback> activityRef;
    protected int channelType;
    protected String appId;
    protected volatile boolean loading = false;
    private LoadingDialog session;

    public BaseLoginChannel() {
    }

    protected Activity getActivity() {
        // Returns null when no callback was set or it has already been collected.
        LoginCallback runnable = this.activityRef == null ? null : this.activityRef.get();
        return runnable == null ? null : runnable.getActivity();
    }

    protected void refreshSession() {
        // The dialog is shown only while the SDK reports a pending login. It is created on the UI
        // thread and kept for clearSession.
        if (GameSdk.getInstance().isLoginPending()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    BaseLoginChannel.this.session = LoadingDialogHelper.showLoading(BaseLoginChannel.this.getActivity(), true);
                }
            });
        }
    }

    public void initialize(Context context, String appId) {
        this.appId = appId;
        this.context = context;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Dismisses the dialog and then notifies LoginManager. Unlike reportSuccess, it does not call
     * reset().
     */
    protected void reportFailure(int errCode, String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                BaseLoginChannel.this.clearSession();
                LoginManager.getInstance().onFailed(BaseLoginChannel.this.channelType, errCode, message);
            }
        });
    }

    /**
     * On the UI thread: dismiss the dialog, notify LoginManager, then reset this channel.
     */
    protected void reportSuccess(final ProfileInfo result) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                BaseLoginChannel.this.clearSession();
                LoginManager.getInstance().onSuccess(BaseLoginChannel.this.channelType, result);
                BaseLoginChannel.this.reset();
            }
        });
    }

    public void setActivity(LoginCallback activity) {
        // When a different callback replaces the old one, the old reference is cleared first.
        if (this.activityRef != null && this.activityRef.get() != activity) {
            this.activityRef.clear();
            this.activityRef = null;
        }

        this.activityRef = new WeakReference<>(activity);
    }

    protected void clearSession() {
        // The session field is read when the posted task runs, so whatever dialog is current at
        // that moment is dismissed.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                LoadingDialogHelper.dismissLoading(BaseLoginChannel.this.session);
            }
        });
    }
}
