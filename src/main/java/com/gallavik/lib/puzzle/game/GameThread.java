/*
 * Runs a render loop on its own thread. While running is set, it locks the holder's canvas, has
 * the view update its physics and then draw inside a block synchronized on the holder, posts the
 * canvas, and waits 300 ms before the next frame.
 */
package com.gallavik.lib.puzzle.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class GameThread extends Thread {
    private SurfaceHolder holder = null;
    private GameView view = null;
    private volatile boolean running = false;

    public GameThread(SurfaceHolder holder, GameView view) {
        this.holder = holder;
        this.view = view;
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Call with true before start(), or run() finds the flag false and returns at once. Setting it
     * false from another thread ends the loop after the current frame.
     */
    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        try {
            while(running) {
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas(null);
                    if (canvas != null && holder != null && view != null) {
                        synchronized (holder) {
                            view.updatePhysics();
                            view.onDraw(canvas);
                        }
                    }
                } finally {
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }

                // An InterruptedException here, or any exception in the frame, leaves the loop and
                // ends the thread.
                sleep(300);
            }
        } catch (Exception e) {

        }
    }
}
