/*
 * Checks under Robolectric that every ProviderSettings getter gives its default on a fresh
 * application, and that values set through one instance are read back by a second instance built
 * from the same context.
 */
package com.gallavik.lib.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderSettingsTest {

    @Test
    public void aNewInstanceReadsWhatAnEarlierOneStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with empty preferences, so every getter below returns its
        // default.
        ProviderSettings first = ProviderSettings.from(context);
        // defaults the panel can show: auto complexity (2), sound on, touch, auto orientation
        assertTrue(first.getAutoComplexity());
        assertEquals(2, first.getComplexity());
        assertEquals(1, first.getSound());
        assertEquals(1, first.getMove());
        assertEquals(0, first.getRotation());
        assertEquals(0, first.getDownload());

        // Each value is set away from its default, so a read-back cannot pass by falling back to
        // the default.
        first.setAutoComplexity(false);
        first.setComplexity(5);
        first.setSound(0);
        first.setMove(0);
        first.setRotation(2);
        first.setDownload(1);
        // This is a separate wrapper made after the apply calls, so the values can only come from
        // the shared preferences.
        ProviderSettings second = ProviderSettings.from(context);
        assertFalse(second.getAutoComplexity());
        assertEquals(5, second.getComplexity());
        assertEquals(0, second.getSound());
        assertEquals(0, second.getMove());
        assertEquals(2, second.getRotation());
        assertEquals(1, second.getDownload());
    }
}
