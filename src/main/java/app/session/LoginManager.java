/*
 * Routes each login request to the channel registered for a channel type and returns that
 * channel's result to one ResultCallback. startLogin stores the callback, the channel type and the
 * start time, then calls the channel's login. The channel later calls onSuccess or onFailed, which
 * deliver on the UI thread to whatever callback is stored, then clear it and the in-progress flag.
 * A login counts as in progress until that report arrives.
 */
package app.session;

import android.os.SystemClock;

import app.api.ResultCallback;
import log.Logger;
import callback.LoginCallback;
import types.LoginTypes;
import app.res.AppStrings;
import model.ProfileInfo;
import app.thread.ThreadUtils;

import plugin.PluginInfo;
import plugin.PluginManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    /**
     * Keys are boxed channel types; registering a second channel with the same type replaces the
     * first.
     */
    private final Map channels = new ConcurrentHashMap();
    private volatile int currentChannelType;
    private long loginStartTime = 0L;
    private volatile boolean loginInProgress;
    private ResultCallback loginCallback;

    public LoginManager() {
    }

    /**
     * The instance is owned by PluginManager, not created here.
     */
    public static LoginManager getInstance() {
        return PluginManager.getInstance().getLoginManager();
    }

    /**
     * channelType is not used: the result goes to the callback stored by the latest accepted
     * startLogin, and a second report finds it null and only resets the flag.
     */
    public void onFailed(int channelType, final int errCode, final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (LoginManager.this.loginCallback != null) {
                    LoginManager.this.loginCallback.onFailed(errCode, message);
                }

                LoginManager.this.loginCallback = null;
                LoginManager.this.loginInProgress = false;
            }
        });
    }

    public void onSuccess(int channelType, final ProfileInfo result) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (LoginManager.this.loginCallback != null) {
                    LoginManager.this.loginCallback.onSuccess(result);
                }

                LoginManager.this.loginCallback = null;
                LoginManager.this.loginInProgress = false;
            }
        });
    }

    public void startLogin(LoginCallback host, int channelType, ResultCallback loginCallback) {
        LoginChannel channel = (LoginChannel)this.channels.get(channelType);
        if (channel == null) {
            // No login state changes on this path. host.getActivity() must be non-null here.
            String message = host.getActivity().getString(AppStrings.channelUnavailable);
            Logger.error("SFSDK", LoginTypes.nameOf(channelType) + " link failed." + message);
            if (loginCallback != null) {
                // This failure is delivered at once on the calling thread with code -1, while
                // channel results arrive through the UI-thread posts in onSuccess and onFailed.
                loginCallback.onFailed(-1, message);
            }

        } else {
            // A request within 3 seconds of a login still in progress is ignored.
            if (this.loginInProgress && SystemClock.elapsedRealtime() - this.loginStartTime < 3000L) {
                Logger.warn("SFSDK", "Already has a login task. just ignore.");
            } else {
                // Example: a login accepted at elapsed time 10,000 ms blocks requests until 12,999
                // ms; one at 13,000 ms is accepted and overwrites loginCallback, so the first
                // caller gets no result from this class.
                this.loginInProgress = true;
                this.currentChannelType = channelType;
                this.loginCallback = loginCallback;
                this.loginStartTime = SystemClock.elapsedRealtime();
                channel.login(host);
            }

        }
    }

    public void registerChannel(PluginInfo plugin) {
        if (plugin.getPlugin() instanceof LoginChannel) {
            LoginChannel channel = (LoginChannel)plugin.getPlugin();
            int channelType = channel.getChannelType();
            this.channels.put(channelType, channel);
        }
    }

    public void cancelLogin() {
        // Uses the channel type of the last accepted login; before any login it looks up type 0.
        LoginChannel channel = (LoginChannel)this.channels.get(this.currentChannelType);
        if (channel != null) {
            channel.cancel();
        }
    }

    /**
     * Signs out of every registered channel (at logout).
     */
    public void signOut() {
        for (Object channel : this.channels.values()) {
            ((LoginChannel) channel).cancel();
        }
    }

    /**
     * Runs the same steps as startLogin, including the missing-channel report and the 3-second
     * guard.
     */
    public void startLoginChecked(LoginCallback host, int channelType, ResultCallback loginCallback) {
        LoginChannel channel = (LoginChannel)this.channels.get(channelType);
        if (channel == null) {
            String message = host.getActivity().getString(AppStrings.channelUnavailable);
            Logger.error("SFSDK", LoginTypes.nameOf(channelType) + " link failed." + message);
            if (loginCallback != null) {
                loginCallback.onFailed(-1, message);
            }

        } else {
            // A request within 3 seconds of a login still in progress is ignored.
            if (this.loginInProgress && SystemClock.elapsedRealtime() - this.loginStartTime < 3000L) {
                Logger.warn("SFSDK", "Already has a login task. just ignore.");
            } else {
                this.loginInProgress = true;
                this.currentChannelType = channelType;
                this.loginCallback = loginCallback;
                this.loginStartTime = SystemClock.elapsedRealtime();
                channel.login(host);
            }

        }
    }
}
