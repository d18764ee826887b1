/*
 * Checks ActionTypeFactory against the application's resources. It covers the action list each
 * sport appends, futsal's reuse of soccer's titles under FUTSAL_ keys and no actions for an
 * unsupported sport. It also checks the start and end pair, where only the first entry is a
 * notification, and lookup by key with a fallback title for UNKNOWN.
 */
package com.syvonex.playerui.presentation.tagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.syvonex.core.model.SportType;
import com.syvonex.tagging.model.TagType;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionTypeFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActionTypeFactory factory = ActionTypeFactory.INSTANCE;

    @Test
    public void eachSportGetsItsOwnActionsAndUnknownSportsNone() {
        // Each call gets a fresh list, so the size counts only what addForType appended for that
        // sport.
        List<ActionType> soccer = factory.addForType(context, SportType.SOCCER, new ArrayList<>());
        assertEquals(12, soccer.size());
        assertEquals(TagType.SOCCER_GOAL, soccer.get(0).getKey());
        assertEquals("Goal", soccer.get(0).getTitle());
        assertEquals(TagType.SOCCER_SUBSTITUTION, soccer.get(11).getKey());
        // Futsal shows soccer's names under its own keys.
        List<ActionType> futsal = factory.addForType(context, SportType.FUTSAL, new ArrayList<>());
        // The comparison goes by position, so futsal's actions must come in soccer's order and be
        // at least as many.
        for (int i = 0; i < soccer.size(); i++) {
            assertEquals(soccer.get(i).getTitle(), futsal.get(i).getTitle());
            assertTrue(futsal.get(i).getKey().name().startsWith("FUTSAL_"));
        }
        assertTrue(factory.addForType(context, SportType.UNSUPPORTED, new ArrayList<>()).isEmpty());
    }

    @Test
    public void onlyTheStartTagIsFlaggedAndUnknownKeysGetTheUndefinedTitle() {
        List<ActionType> startEnd = factory.addStartEndTags(context, new ArrayList<>());
        assertTrue(startEnd.get(0).isNotification());
        assertFalse(startEnd.get(1).isNotification());
        // getForKey returns an entry carrying the key asked for.
        assertEquals(TagType.BASKETBALL_DUNK, factory.getForKey(context, TagType.BASKETBALL_DUNK).getKey());
        assertEquals("Unknown tag", factory.getForKey(context, TagType.UNKNOWN).getTitle());
    }
}
