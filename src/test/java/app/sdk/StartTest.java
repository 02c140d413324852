package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameSdk;
import com.sf.sdk.app.SFApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.SdkTestCase;

public class StartTest extends SdkTestCase {

    @Test
    public void hostStartsTheSdkAndInitLoginsAGuest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SFApplication);
        assertEquals(activity, GameSdk.getInstance().getCurrentActivity());
        assertTrue(initAndLogin().getUid().length() > 0);
    }
}
