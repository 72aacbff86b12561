package com.gallavik.lib.puzzle.game;

import android.graphics.Bitmap;

/**
 * A square slot of side size at screen position (x, y), cut from the picture with its own bitmap.
 * It keeps the number of the piece it shows now, and the slots of its left, right, top and bottom
 * neighbours in the whole picture (-1 at an edge).
 */
public class Tile
{
    private int size;
    private int index;
    private Bitmap bitmap;
    private int piece;
    private int top;
    private int bottom;
    private int left;
    private int right;

    private int x;
    private int y;

    public Tile(int size, int index, Bitmap bitmap, int x, int y) {
        this.index = index;
        this.size = size;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }


    public void setPiece(int piece) {
        this.piece = piece;
    }

    /**
     * The neighbour slots are stored as given, with no check against the grid.
     */
    public void setNeighbours(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Hit test with the left and top edges inclusive and the right and bottom edges exclusive.
     * With x=10 and size=50, 10 to 59 hit and 60 misses.
     */
    public boolean contains(int x, int y) {
        return x >= this.x && y >= this.y && x < this.x + this.size
                && y < this.y + this.size;
    }

    public int getY() {
        return y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPiece() {
        return piece;
    }

    public int getIndex() {
        return index;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

}
