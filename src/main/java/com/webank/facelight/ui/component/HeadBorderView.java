package com.webank.facelight.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.webank.facelight.R;

/**
 * The border the user puts the head in: a circle BORDER_SHARE of the view's width wide, centred
 * across and CENTER_Y down.
 */
public class HeadBorderView extends View {
    static final float BORDER_SHARE = 0.7f;
    static final float CENTER_Y = 0.4f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HeadBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(context.getColor(R.color.wbcf_initial_border));
    }

    /** Draws the border in color. */
    public void setBorderColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() * CENTER_Y, getWidth() * BORDER_SHARE / 2, paint);
    }

    /**
     * The border's square on a full-screen preview, in camera-area coordinates (-1000..1000 on
     * both axes), for focus and metering.
     */
    public static Rect getBorderRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float radius = metrics.widthPixels * BORDER_SHARE / 2;
        float centerX = metrics.widthPixels / 2f;
        float centerY = metrics.heightPixels * CENTER_Y;
        return new Rect(toArea(centerX - radius, metrics.widthPixels), toArea(centerY - radius, metrics.heightPixels),
                toArea(centerX + radius, metrics.widthPixels), toArea(centerY + radius, metrics.heightPixels));
    }

    private static int toArea(float pixel, int size) {
        return Math.max(-1000, Math.min(1000, Math.round(pixel * 2000 / size) - 1000));
    }
}
