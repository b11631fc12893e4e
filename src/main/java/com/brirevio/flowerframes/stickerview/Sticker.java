package com.brirevio.flowerframes.stickerview;

import android.graphics.Canvas;

/**
 * One item drawn by StickerView over its children: a box at left/top, in the view's pixels.
 */
public abstract class Sticker {
    int left, top, width, height;

    public Sticker(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
