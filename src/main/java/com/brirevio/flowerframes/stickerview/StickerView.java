package com.brirevio.flowerframes.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Holds the photo and frame as its children and draws its stickers over them, in the order they
 * were added. A touch that lands on a sticker drags it.
 */
public class StickerView extends RelativeLayout {
    ArrayList<Sticker> stickers = new ArrayList<>();
    Sticker dragged;
    float downX, downY;
    int startLeft, startTop;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sticker is placed in the middle of the view.
     */
    public void addSticker(Sticker sticker) {
        sticker.left = (getWidth() - sticker.width) / 2;
        sticker.top = (getHeight() - sticker.height) / 2;
        stickers.add(sticker);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    /**
     * A sticker moves by how far the finger has gone since it went down on it. A touch that
     * misses every sticker is not taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost sticker under the finger is the one dragged.
                dragged = null;
                for (int i = stickers.size() - 1; i >= 0 && dragged == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        dragged = stickers.get(i);
                    }
                }
                if (dragged == null) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                startLeft = dragged.left;
                startTop = dragged.top;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.left = startLeft + Math.round(event.getX() - downX);
                    dragged.top = startTop + Math.round(event.getY() - downY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
        }
        return true;
    }
}
