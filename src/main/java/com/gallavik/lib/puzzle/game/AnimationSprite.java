package com.gallavik.lib.puzzle.game;

/**
 * One star of the win animation: its position and the direction it runs in (1 right, 2 bottom,
 * 3 left, 4 top).
 */
public class AnimationSprite
{
    private int x;
    private int y;
    /**
     * All three are 0 until set, and 0 is none of the four directions.
     */
    private int direction;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
