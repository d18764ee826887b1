/*
 * Checks formatDuration: 3725 s gives 1 h 2 min 5 s with an hours field, and 125 s gives minutes
 * and seconds only.
 */
package com.syvonex.playerui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void formatsTimeLabelsWithHoursOnlyWhenThereAreAny() {
        assertEquals("01:02:05", StringUtils.INSTANCE.formatDuration(3725));
        assertEquals("02:05", StringUtils.INSTANCE.formatDuration(125));
    }
}
