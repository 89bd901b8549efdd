package com.ixrovel.android.license.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The update prompt is asked for at most once a day.
 */
public class UpdateCheckerTest {

    @Test
    public void checksAtMostOnceADay() {
        UpdateChecker checker = new UpdateChecker(null, null);
        assertTrue(checker.shouldShow());
        assertFalse(checker.shouldShow());
        assertFalse(checker.shouldShow());
    }
}
