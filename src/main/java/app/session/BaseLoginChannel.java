/*
 * Base for login channels: it keeps the context and app id from initialize, a weak reference to
 * the current host, and an optional loading dialog. Subclasses end a sign-in with reportSuccess or
 * reportFailure. Both close the dialog on the UI thread and pass the result to LoginManager under
 * this channel's type; only success then calls the subclass's reset.
 */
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

public abstract class BaseLoginChannel implements LoginChannel {
    protected Context context;
    /**
     * Held weakly so the channel does not keep the host alive.
     */
    protected WeakReference<LoginCallback> hostRef;
    /**
     * Stays 0 unless a subclass assigns it; LoginManager files the channel under the value of
     * getChannelType at registration.
     */
    protected int channelType;
    protected String appId;
    protected volatile boolean initialized = false;
    private LoadingDialog loadingDialog;

    public BaseLoginChannel() {
    }

    /**
     * Returns null when no host was set or the referenced host has been collected.
     */
    protected Activity getActivity() {
        LoginCallback host = this.hostRef == null ? null : this.hostRef.get();
        return host == null ? null : host.getActivity();
    }

    protected void showLoading() {
        // The dialog is shown only while the SDK reports a pending login. It is created on the UI
        // thread and kept for dismissLoading.
        if (GameSdk.getInstance().isLoginPending()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    BaseLoginChannel.this.loadingDialog = LoadingDialogHelper.showLoading(BaseLoginChannel.this.getActivity(), true);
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

    protected void reportFailure(int errCode, String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                BaseLoginChannel.this.dismissLoading();
                LoginManager.getInstance().onFailed(BaseLoginChannel.this.channelType, errCode, message);
            }
        });
    }

    protected void reportSuccess(final ProfileInfo result) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                BaseLoginChannel.this.dismissLoading();
                LoginManager.getInstance().onSuccess(BaseLoginChannel.this.channelType, result);
                BaseLoginChannel.this.reset();
            }
        });
    }

    public void setHost(LoginCallback host) {
        // A different host clears the old reference first; a new reference is stored in every
        // case, even for a null host.
        if (this.hostRef != null && this.hostRef.get() != host) {
            this.hostRef.clear();
            this.hostRef = null;
        }

        this.hostRef = new WeakReference<>(host);
    }

    protected void dismissLoading() {
        // The dialog field is read when the posted task runs, so whatever dialog is current at
        // that moment is dismissed.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                LoadingDialogHelper.dismissLoading(BaseLoginChannel.this.loadingDialog);
            }
        });
    }
}
