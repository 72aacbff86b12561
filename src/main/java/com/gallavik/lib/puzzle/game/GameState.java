/*
 * Holds one game's level, move count, score and finished flag as plain mutable values. The level
 * is fixed at construction, while moves, score and finished can be changed later, and finished
 * starts false.
 */
package com.gallavik.lib.puzzle.game;

public class GameState
{
    private int moves;
    private int level;
    private int score;
    private boolean finished = false;

    /**
     * Arguments come as level, moves, score, which is not the order the fields are declared in.
     */
    public GameState(int level, int moves, int score) {
        this.level = level;
        this.moves = moves;
        this.score = score;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getLevel() {
        return level;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public boolean isFinished() {
        return finished;
    }

}
