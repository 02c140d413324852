/*
 * Contract for a pluggable login provider, keyed by its channel type.
 */
package app.session;

import callback.LoginCallback;

import plugin.PluginComponent;

public interface LoginChannel extends PluginComponent {
    void cancel();

    int getChannelType();

    void login(LoginCallback callback);

    void reset();
}
