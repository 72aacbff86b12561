package com.gallavik.lib.puzzle.game;

import android.graphics.Bitmap;

/**
 * A square tile of side size at screen position (x, y). It keeps a bitmap, a rotation, and a
 * source rectangle within that bitmap.
 */
public class Tile
{
    private int size;
    private int index;
    private Bitmap bitmap;
    private int rotation;
    private int srcW;
    private int srcH;
    private int srcX;
    private int srcY;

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


    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The source rectangle is stored as given, with no check against the bitmap bounds.
     */
    public void setSource(int srcX, int srcY, int srcW, int srcH) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcW = srcW;
        this.srcH = srcH;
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

    public int getRotation() {
        return rotation;
    }

    public int getIndex() {
        return index;
    }

    public int getSrcW() {
        return srcW;
    }

    public int getSrcH() {
        return srcH;
    }

    public int getSrcX() {
        return srcX;
    }

    public int getSrcY() {
        return srcY;
    }

}
