package com.gallavik.lib.puzzle.game;

/**
 * What GameView tells its caller, given to GameView.startNewLevel.
 */
public interface GameComponentCallBack
{
    /**
     * The level is finished and its picture is shown. Called on every frame drawn after that,
     * possibly from the render thread.
     */
    void changeButtonToNext();

    /**
     * 1 a move, 2 a group picked up, 3 the level complete.
     */
    void playSound(int sound);

    /**
     * Called right after playSound(3), when a move completes the level, and before any
     * changeButtonToNext.
     */
    void passedLevel();

    /**
     * A press on the finished level's picture.
     */
    void clickNextButton();
}
