/*
 * Small working replacement for the material-menu library's drawable, which no registry serves:
 * only the members the app calls. It draws a burger or an arrow, in the given colour and stroke.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        /**
         * Only two icon states here; the library's drawable also has X and CHECK.
         */
        BURGER, ARROW
    }

    public enum Stroke {
        /**
         * Only THIN exists here; the library also offers REGULAR and EXTRA_THIN.
         */
        THIN(2);

        private final int dip;

        Stroke(int dip) {
            this.dip = dip;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStrokeWidth(stroke.dip * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Switches to the given state; the change is drawn at once rather than animated.
     */
    public void animateIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float left = getBounds().left + size / 6f;
        float right = getBounds().left + size * 5 / 6f;
        float middle = getBounds().top + size / 2f;
        float gap = size / 4f;
        if (iconState == IconState.ARROW) {
            canvas.drawLine(left, middle, right, middle, paint);
            canvas.drawLine(left, middle, left + gap, middle - gap, paint);
            canvas.drawLine(left, middle, left + gap, middle + gap, paint);
        } else {
            canvas.drawLine(left, middle - gap, right, middle - gap, paint);
            canvas.drawLine(left, middle, right, middle, paint);
            canvas.drawLine(left, middle + gap, right, middle + gap, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
