/*
 * Draws a drawable as a sticker. Each draw resets the drawable's bounds to the sticker's current
 * box, so a drag takes effect without extra calls.
 */
package com.brirevio.flowerframes.stickerview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A picture sticker: the drawable stretched over the sticker's box.
 */
public class DrawableSticker extends Sticker {
    Drawable drawable;

    public DrawableSticker(Drawable drawable, int width, int height) {
        super(width, height);
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }
}
