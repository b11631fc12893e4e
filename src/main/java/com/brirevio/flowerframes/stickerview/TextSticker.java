package com.brirevio.flowerframes.stickerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A text sticker: its lines centred in the sticker's box, at the size resizeText last chose.
 */
public class TextSticker extends Sticker {
    String text = "";
    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    float maxTextSize, textSize;

    public TextSticker(int width, int height) {
        super(width, height);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * In pixels.
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Steps down one pixel at a time from the maximum until every line fits the box's width and
     * all lines its height, so the chosen size is the largest that fits.
     */
    public void resizeText() {
        textSize = maxTextSize;
        while (textSize > 1 && !fits(textSize)) {
            textSize--;
        }
    }

    private boolean fits(float size) {
        paint.setTextSize(size);
        String[] lines = text.split("\n");
        if (lines.length * paint.getFontSpacing() > height) {
            return false;
        }
        for (String line : lines) {
            if (paint.measureText(line) > width) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setTextSize(textSize);
        String[] lines = text.split("\n");
        float y = top + (height - lines.length * paint.getFontSpacing()) / 2 - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, left + width / 2f, y, paint);
            y += paint.getFontSpacing();
        }
    }
}
