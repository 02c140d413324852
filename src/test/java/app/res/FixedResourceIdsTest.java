/*
 * Checks under Robolectric that the fixed ids in ErrorResIds, StringResIds and LayoutResIds name
 * real resources of the expected type; getResourceTypeName throws for an id that names no
 * resource.
 */
package app.res;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedResourceIdsTest {

    @Test
    public void fixedIdsResolveToResourcesOfTheirTypes() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("style", context.getResources().getResourceTypeName(ErrorResIds.dialogTheme));
        assertEquals("style", context.getResources().getResourceTypeName(ErrorResIds.loadingDialogTheme));
        assertEquals("color", context.getResources().getResourceTypeName(StringResIds.linkColor));
        assertEquals("xml", context.getResources().getResourceTypeName(LayoutResIds.remoteConfigDefaults));
    }
}
