/*
 * Tests SettingsView as ExampleActivity's layout inflates it. Each of its five rows shows a stored
 * ProviderSettings value. The sound and download rows toggle on click, and the other rows open a
 * single-choice AlertDialog whose checked item is the current value. Each choice is written back
 * and shown in the row. Other tests check recycled row views, getParams, and what the panel stores
 * under "current_activity" on pause, with and without a user-leave hint.
 */
package com.gallavik.lib.puzzle.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.R;
import com.gallavik.lib.puzzle.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
    private ActivityController<ExampleActivity> controller;
    private SettingsView settings;
    private ListView list;

    /** The panel as the example's layout gives it. */
    private void show() {
        // setup() runs the activity through create, start, resume and visible, so the list is laid
        // out and getChildAt returns the row views.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        settings = controller.get().findViewById(R.id.settings);
        list = settings.findViewById(R.id.settings_list);
    }

    private static ProviderSettings stored() {
        // A new wrapper on each call, so every read sees what the panel has just written.
        return ProviderSettings.from(RuntimeEnvironment.getApplication());
    }

    private String description(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.description)).getText().toString();
    }

    private boolean checked(int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.check)).isChecked();
    }

    private void click(int row) {
        View view = list.getChildAt(row);
        // performItemClick calls the list's item-click listener as a real tap would.
        list.performItemClick(view, row, list.getItemIdAtPosition(row));
    }

    /** Opens a row's dialog, checks its current choice, then chooses. */
    private void choose(int row, int current, int item) {
        click(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must open with the current value checked before clickOnItem picks the new
        // item by index.
        assertEquals(current, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void showsEveryRowWithItsStoredValue() {
        ProviderSettings values = stored();
        // These values are stored before show(), so the panel reads them when it is built.
        values.setAutoComplexity(false);
        values.setComplexity(5);
        values.setSound(0);
        values.setMove(0);
        values.setRotation(2);
        values.setDownload(1);
        show();
        assertEquals(5, list.getChildCount());
        // Complexity 5 is shown as Hard. Labels are compared exactly, including the two spaces in
        // the toggle rows.
        assertEquals("Complexity: Hard", description(0));
        assertEquals("Sound  off", description(1));
        assertEquals("Moving: Drag", description(2));
        assertEquals("Orientation: Landscape", description(3));
        assertEquals("Download  on", description(4));
        assertFalse(checked(1));
        assertTrue(checked(4));
    }

    @Test
    public void complexityDialogStoresAndShowsTheChoice() {
        show();
        // Auto is item 0, and it is checked because auto complexity defaults on. Item 5, Expert,
        // stores complexity 8 and turns auto off.
        choose(0, 0, 5);
        assertEquals("Complexity: Expert", description(0));
        assertEquals(8, stored().getComplexity());
        assertFalse(stored().getAutoComplexity());

        // Choosing item 0 again brings back complexity 2 with auto on.
        choose(0, 5, 0);
        assertEquals("Complexity: Auto", description(0));
        assertEquals(2, stored().getComplexity());
        assertTrue(stored().getAutoComplexity());
    }

    @Test
    public void soundRowToggles() {
        show();
        // Sound defaults on, so the first click turns it off and the second turns it back on.
        click(1);
        assertFalse(checked(1));
        assertEquals("Sound  off", description(1));
        assertEquals(0, stored().getSound());
        click(1);
        assertEquals(1, stored().getSound());
    }

    @Test
    public void movingDialogStoresAndShowsTheChoice() {
        show();
        // The default move 1, touch, is checked item 1; item 0, Drag, stores 0.
        choose(2, 1, 0);
        assertEquals("Moving: Drag", description(2));
        assertEquals(0, stored().getMove());
    }

    @Test
    public void orientationDialogStoresAndShowsTheChoice() {
        show();
        // The default rotation 0 is checked; item 1, Portrait, stores 1.
        choose(3, 0, 1);
        assertEquals("Orientation: Portrait", description(3));
        assertEquals(1, stored().getRotation());
    }

    @Test
    public void downloadRowToggles() {
        show();
        // Download defaults to 0, so one click turns it on and stores 1.
        click(4);
        assertTrue(checked(4));
        assertEquals("Download  on", description(4));
        assertEquals(1, stored().getDownload());
    }

    @Test
    public void recycledRowsShowTheirOwnPositionAndCurrentValue() {
        show();
        click(1);
        ListAdapter adapter = list.getAdapter();
        // Row 0's view is rebound for row 2, both dialog rows. Row 4's view is rebound for row 1,
        // both checkbox rows. Each must show the asked row's text and current value.
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals("Moving: Touch", ((TextView) adapter.getView(2, list.getChildAt(0), list)
                .findViewById(R.id.description)).getText().toString());
        View row = adapter.getView(1, list.getChildAt(4), list);
        assertEquals("Sound  off", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertFalse(((CheckBox) row.findViewById(R.id.check)).isChecked());
    }

    @Test
    public void paramsFollowTheChanges() {
        show();
        click(1);
        choose(0, 0, 3);
        choose(3, 0, 2);
        // The order is complexity, sound, move, rotation, auto flag, download. Item 3 stores
        // complexity 5 and clears auto to 0. Sound was clicked off, move keeps 1, and item 2 gives
        // landscape, 2.
        assertArrayEquals(new int[]{5, 0, 1, 2, 0, 0}, settings.getParams());
    }

    @Test
    public void pauseStoresActivityTwoUnlessTheUserLeft() {
        show();
        // A plain pause stores 2. A user-leave hint makes the next pause store 1, and the pause
        // after that stores 2 again.
        controller.pause();
        assertEquals(2, currentActivity());
        controller.resume().userLeaving().pause();
        assertEquals(1, currentActivity());
        controller.resume().pause();
        assertEquals(2, currentActivity());
    }

    private static int currentActivity() {
        // Read straight from the default preferences, since ProviderSettings only writes this key.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("current_activity", 0);
    }
}
