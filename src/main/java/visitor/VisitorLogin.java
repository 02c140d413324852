/*
 * Signs in a guest with no credentials: login builds a ProfileInfo holding this channel's type and
 * the device's temporary uid and reports it as success at once. Cancel and reset do nothing, and
 * isInstalled always returns true.
 */
package visitor;

import app.device.DeviceInfo;
import app.session.BaseLoginChannel;
import callback.LoginCallback;
import model.ProfileInfo;

/**
 * Guest (visitor) login channel, type 1: the account is this device's temporary uid.
 */
public class VisitorLogin extends BaseLoginChannel {

    public VisitorLogin() {
        this.channelType = 1;
    }

    @Override
    public void login(LoginCallback callback) {
        ProfileInfo details = new ProfileInfo();
        details.setChannelType(channelType);
        details.setId(DeviceInfo.getTempUid());
        reportSuccess(details);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
