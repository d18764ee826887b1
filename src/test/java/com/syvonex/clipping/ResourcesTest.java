/*
 * Checks that string resources from this package's R and from the tagging package's R both resolve
 * to their expected English text in Robolectric's application context.
 */
package com.syvonex.clipping;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void firstCommitStringIdsResolveInTheLinkedResources() {
        Context context = RuntimeEnvironment.getApplication();
        // R here is the clipping package's own class; the second lookup goes through the tagging
        // package's R.
        assertEquals("An error occurred", context.getString(R.string.error_message_error_occurs));
        assertEquals("The tagging service was destroyed",
                context.getString(com.syvonex.tagging.R.string.error_message_tagging_service_destroyed));
    }
}
