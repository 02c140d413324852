package device;

import android.app.Application;

import app.device.DeviceInfo;

/**
 * First step of the start: fixes the device id and the visitor's temp uid in the preferences, so
 * every later request and login sees the same ids.
 */
public class DeviceSetup {

    public static void setup(Application application) {
        DeviceInfo.getDeviceId();
        DeviceInfo.getTempUid();
    }
}
