/*
 * Drives ExampleActivity end to end. It stores complexity 3 with auto complexity off, toggles the
 * preview with the button, and solves the 3x3 board by taps. It then checks that a drawn frame
 * turns the button to Next and that pressing it starts a new shuffled level.
 */
package com.gallavik.lib.puzzle.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Button;

import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.R;
import com.gallavik.lib.puzzle.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    /**
     * True only when each slot i holds piece i.
     */
    private static boolean solved(int[] pieces) {
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i] != i) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void playsALevelThroughToTheNext() {
        ProviderSettings settings = ProviderSettings.from(RuntimeEnvironment.getApplication());
        // With auto off, the stored complexity of 3 gives 3 pieces per row, 9 in all, which the
        // length check below expects.
        settings.setAutoComplexity(false);
        settings.setComplexity(3);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        GameView game = activity.findViewById(R.id.game);
        Button button = activity.findViewById(R.id.button);
        assertEquals(9, game.getPuzzlePieces().length);

        // The first click shows the preview and the second hides it, so the moves below act on the
        // shuffled board.
        button.performClick();
        assertTrue(game.getPreview());
        button.performClick();

        // tap a misplaced piece, then the slot where it belongs: its group lands in place whole
        for (int move = 0; move < 9 && !solved(game.getPuzzlePieces()); move++) {
            int[] pieces = game.getPuzzlePieces();
            int slot = 0;
            // The loop guard ensures the board is unsolved, so a misplaced slot exists and this
            // scan stays inside the array.
            while (pieces[slot] == slot) {
                slot++;
            }
            tap(game, slot);
            tap(game, pieces[slot]);
        }
        // The Next label comes from a drawn frame, so one frame is drawn by hand. runOnUiThread
        // runs at once on the main thread here.
        game.onDraw(new Canvas(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
        assertEquals("Next", button.getText().toString());

        button.performClick();
        assertEquals("Preview", button.getText().toString());
        assertEquals(9, game.getPuzzlePieces().length);
        assertFalse(solved(game.getPuzzlePieces()));
    }

    private static void tap(GameView game, int slot) {
        // For example, slot 5 gives x = 2*80+40 = 200 and y = 1*80+40 = 120, the centre of its 80
        // px cell on a 240 px board.
        int x = slot % 3 * 80 + 40;
        int y = slot / 3 * 80 + 40;
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
