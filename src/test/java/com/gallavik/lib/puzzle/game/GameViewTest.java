/*
 * Tests GameView alone under Robolectric with native graphics, so drawn frames hold real pixels
 * that can be read back. Each level uses a 90x90 picture of nine solid-coloured 30 px pieces drawn
 * into a 100x100 frame, so a slot's middle pixel names the piece shown there. Touches at slot
 * centres act as taps and drags. A Recorder keeps the callback calls in order, so each test can
 * check which sounds and events a move produced. The tests cover shuffling, drawing and frames,
 * preview, tap and drag moves, joined groups, completion, restoring an arrangement and the render
 * thread's stop.
 */
package com.gallavik.lib.puzzle.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {
    /**
     * The tests expect this colour on a selected piece's top edge and on the finished board's top
     * edge.
     */
    private static final int ORANGE = 0xFFFF9900;

    /** The caller's part: records what the view tells it. */
    static class Recorder implements GameComponentCallBack {
        /**
         * Entries look like "sound2" or "passed", in call order, so tests compare whole sequences.
         */
        final List<String> calls = new ArrayList<>();
        public void changeButtonToNext() { calls.add("next"); }
        public void playSound(int sound) { calls.add("sound" + sound); }
        public void passedLevel() { calls.add("passed"); }
        public void clickNextButton() { calls.add("click"); }
    }

    private Activity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        // A bare Activity supplies the context; the view is never put into a layout.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new Recorder();
    }

    /** Piece i of the 3x3 picture is one solid colour. */
    private static int colour(int piece) {
        // For example, piece 0 is rgb(30,200,40) and piece 8 is rgb(190,80,120). Each channel
        // moves by a fixed step, so all nine colours differ and none is black or the orange.
        return Color.rgb(30 + 20 * piece, 200 - 15 * piece, 40 + 10 * piece);
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int piece = 0; piece < 9; piece++) {
            canvas.save();
            // For example, piece 5 is column 5%3=2 and row 5/3=1, so it is clipped to x 60..90 and
            // y 30..60. save and restore drop each clip before the next piece.
            canvas.clipRect(piece % 3 * 30, piece / 3 * 30, piece % 3 * 30 + 30, piece / 3 * 30 + 30);
            canvas.drawColor(colour(piece));
            canvas.restore();
        }
        return bitmap;
    }

    private GameView start(GameView view, int... order) {
        view.setPuzzlePieces(order);
        // The preset order survives startNewLevel, since the tests read it back unchanged. The
        // level is started with 3 pieces per row as level 1.
        view.startNewLevel(recorder, picture(), 3, 1);
        return view;
    }

    private GameView start(int... order) {
        return start(new GameView(activity, null), order);
    }

    private static void touch(GameView view, int action, int x, int y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap on the middle of a slot. */
    private static void tap(GameView view, int slot) {
        // A DOWN and an UP at the same point. For example, slot 4 is pressed at (45,45).
        touch(view, MotionEvent.ACTION_DOWN, slot % 3 * 30 + 15, slot / 3 * 30 + 15);
        touch(view, MotionEvent.ACTION_UP, slot % 3 * 30 + 15, slot / 3 * 30 + 15);
    }

    private static Bitmap draw(GameView view) {
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(frame));
        return frame;
    }

    private static int middle(Bitmap frame, int slot) {
        return frame.getPixel(slot % 3 * 30 + 15, slot / 3 * 30 + 15);
    }

    @Test
    public void shuffleGivesEveryPieceOnce() {
        // Sorting and comparing each entry to its index proves a permutation of the 4*4 = 16
        // pieces, each exactly once.
        int[] order = new GameView(activity, null).stateRamdom(4);
        Arrays.sort(order);
        for (int i = 0; i < 16; i++) {
            assertEquals(i, order[i]);
        }
    }

    @Test
    public void newLevelShowsTheOrderAndFramesOnlyMisplacedPieces() {
        // Only pieces 7 and 8 are swapped, so every other piece is in place.
        GameView view = start(0, 1, 2, 3, 4, 5, 6, 8, 7);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 8, 7}, view.getPuzzlePieces());

        Bitmap frame = draw(view);
        assertEquals(colour(8), middle(frame, 7));
        assertEquals(colour(7), middle(frame, 8));
        // piece 0 is in place: no frame; piece 8 in slot 7 is not below piece 5: framed on top
        assertEquals(colour(0), frame.getPixel(15, 0));
        // (15,0) is the top edge of slot 0; (45,60) is the top edge of slot 7, at column 1 and row
        // 2.
        assertEquals(Color.BLACK, frame.getPixel(45, 60));
        // pieces 3 and 4 belong side by side: no line between them
        assertEquals(colour(4), frame.getPixel(30, 45));
    }

    @Test
    public void previewShowsEveryPieceInItsOwnPlaceFramed() {
        // The order is fully reversed, so every slot's middle pixel differs between preview and
        // board.
        GameView view = start(8, 7, 6, 5, 4, 3, 2, 1, 0);
        view.setPreview(true);
        assertTrue(view.getPreview());
        Bitmap frame = draw(view);
        assertEquals(colour(0), middle(frame, 0));
        assertEquals(colour(5), middle(frame, 5));
        // (45,30) lies on the line between slots 1 and 4, which the preview draws black.
        assertEquals(Color.BLACK, frame.getPixel(45, 30));

        view.setPreview(false);
        assertFalse(view.getPreview());
        // With the preview off, slot 0 again shows piece 8, as in the order.
        assertEquals(colour(8), middle(draw(view), 0));
    }

    @Test
    public void tapOnAPieceThenOnASlotMovesIt() {
        GameView view = start(4, 1, 2, 3, 0, 5, 6, 8, 7);
        // Tapping slot 0 picks up piece 4 and records sound 2.
        tap(view, 0);
        // the selected piece is highlighted
        assertEquals(ORANGE, draw(view).getPixel(15, 0));
        tap(view, 4);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 8, 7}, view.getPuzzlePieces());
        // Sound 2 is recorded on pickup and sound 1 on the move. There is no sound 3, since pieces
        // 7 and 8 are still swapped.
        assertEquals(Arrays.asList("sound2", "sound1"), recorder.calls);
    }

    @Test
    public void joinedGroupMovesTogetherAndOnlyWhereItFits() {
        // slots 0 and 1 show pieces 4 and 5, which belong side by side
        GameView view = start(4, 5, 2, 0, 1, 3, 6, 7, 8);
        tap(view, 0);
        tap(view, 2);   // piece 5 would leave the board on the right: refused
        assertArrayEquals(new int[]{4, 5, 2, 0, 1, 3, 6, 7, 8}, view.getPuzzlePieces());

        tap(view, 0);
        // The group moves from slots 0 and 1 to slots 1 and 2. Piece 2 had sat in slot 2, and it
        // goes to the freed slot 0.
        tap(view, 1);   // one slot right, into itself: the displaced piece takes slot 0
        assertArrayEquals(new int[]{2, 4, 5, 0, 1, 3, 6, 7, 8}, view.getPuzzlePieces());

        tap(view, 2);
        // The tapped piece sets the offset, 5-2 = +3, so piece 4 goes from slot 1 to 4. Pieces 1
        // and 3, which held slots 4 and 5, fill slots 1 and 2.
        tap(view, 5);   // piece 5 to its own slot, piece 4 beside it
        assertArrayEquals(new int[]{2, 1, 3, 0, 4, 5, 6, 7, 8}, view.getPuzzlePieces());
        // There are six taps and six sounds: the refused drop records sound 1 like an accepted
        // one.
        assertEquals(Arrays.asList("sound2", "sound1", "sound2", "sound1", "sound2", "sound1"), recorder.calls);
    }

    @Test
    public void dragPicksUpMovesAndDrops() {
        GameView view = start(4, 1, 2, 3, 0, 5, 6, 8, 7);
        // false switches to drag mode. ExampleActivity passes true when move is 1, which
        // ProviderSettings calls touch.
        view.setDragOnClick(false);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The press is 10 px into slot 0's corner, so after the move the piece's corner sits at
        // (50,60). (75,85) then lies inside its 30 px square.
        touch(view, MotionEvent.ACTION_MOVE, 60, 70);
        // the piece follows the finger, 10 px from its corner
        assertEquals(colour(4), draw(view).getPixel(75, 85));
        touch(view, MotionEvent.ACTION_UP, 95, 95);   // off the board: put back
        assertArrayEquals(new int[]{4, 1, 2, 3, 0, 5, 6, 8, 7}, view.getPuzzlePieces());

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The piece's corner lands on (30,30), exactly slot 4. Sound 1 follows only this drop,
        // since the off-board drop recorded none.
        touch(view, MotionEvent.ACTION_MOVE, 40, 40);
        touch(view, MotionEvent.ACTION_UP, 40, 40);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 8, 7}, view.getPuzzlePieces());
        assertEquals(Arrays.asList("sound2", "sound2", "sound1"), recorder.calls);
    }

    @Test
    public void lastMoveCompletesTheLevel() {
        // One swap away from solved.
        GameView view = start(1, 0, 2, 3, 4, 5, 6, 7, 8);
        tap(view, 0);
        tap(view, 1);
        // Completion records sound 3 and then passed right after the move, before any frame is
        // drawn.
        assertEquals(Arrays.asList("sound2", "sound1", "sound3", "passed"), recorder.calls);

        Bitmap frame = draw(view);
        // changeButtonToNext comes only with a drawn frame, as the fifth call.
        assertEquals("next", recorder.calls.get(4));
        assertEquals(colour(4), middle(frame, 4));
        // The finished board has an orange edge at the top.
        assertEquals(ORANGE, frame.getPixel(45, 1));
        assertEquals(Color.rgb(255, 215, 0), frame.getPixel(11, 11));   // a star in the corner

        // A press on the finished picture reports a click but leaves the pieces as they are, so
        // starting the next level is up to the caller.
        touch(view, MotionEvent.ACTION_DOWN, 45, 45);
        assertEquals("click", recorder.calls.get(recorder.calls.size() - 1));
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, view.getPuzzlePieces());
    }

    @Test
    public void savedArrangementIsRestored() {
        GameView view = start(4, 1, 2, 3, 0, 5, 6, 8, 7);
        // Slot 8 holds piece 7, so these taps swap pieces 7 and 8.
        tap(view, 8);
        tap(view, 7);
        // A fresh view started with the first view's order shows that arrangement, not a new
        // shuffle.
        GameView restored = start(view.getPuzzlePieces());
        assertArrayEquals(new int[]{4, 1, 2, 3, 0, 5, 6, 7, 8}, restored.getPuzzlePieces());
        assertEquals(colour(4), middle(draw(restored), 0));
    }

    /** A surface whose canvas draws on a bitmap; Robolectric's own gives none. */
    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Every lockCanvas draws into this one bitmap. frames is volatile because the render
         * thread increments it while the test thread reads it.
         */
        final Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        volatile int frames;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }
    }

    @Test
    public void renderLoopDrawsUntilTheSurfaceIsDestroyed() throws InterruptedException {
        BitmapHolder holder = new BitmapHolder();
        // This anonymous subclass returns the bitmap holder from getHolder, so the render loop
        // draws where the test can read.
        GameView view = start(new GameView(activity, null) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        }, 8, 7, 6, 5, 4, 3, 2, 1, 0);

        // The loop waits up to 50 times 100 ms, 5 s, for at least two posted frames.
        view.surfaceCreated(holder);
        for (int i = 0; i < 50 && holder.frames < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(holder.frames >= 2);
        // The count is taken once surfaceDestroyed returns. The 700 ms wait that follows must add
        // no frame, so the loop has stopped by then.
        view.surfaceDestroyed(holder);
        int frames = holder.frames;
        assertEquals(colour(8), middle(holder.frame, 0));
        Thread.sleep(700);
        assertEquals(frames, holder.frames);
    }
}
