package com.webank.facelight.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The camera preview area: it keeps the preview's aspect ratio, shows a still image over the
 * preview when the capture ends (blur image), and holds the wave at its bottom.
 */
public class PreviewView extends FrameLayout {
    private final ImageView blurImageView;
    private final DynamicWave dynamicWave;
    private int previewWidth;
    private int previewHeight;
    private int faceBeautyWidth;
    private int faceBeautyHeight;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        blurImageView = new ImageView(context);
        blurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurImageView.setVisibility(GONE);
        addView(blurImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dynamicWave = new DynamicWave(context, null);
        addView(dynamicWave, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    /** Sizes the view to the camera's preview size (landscape, so width and height swap). */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (previewWidth > 0 && previewHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * previewWidth / previewHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The size of the frames the face beauty works on. */
    public void setFaceBeautySize(int width, int height) {
        faceBeautyWidth = width;
        faceBeautyHeight = height;
    }

    /** Softens the preview's still image: lifts the dark tones, when a beauty size is set. */
    public void startFaceBeauty() {
        if (faceBeautyWidth > 0 && faceBeautyHeight > 0) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setScale(0.9f, 0.9f, 0.9f, 1f);
            matrix.postConcat(new ColorMatrix(new float[] {1, 0, 0, 0, 25, 0, 1, 0, 0, 25, 0, 0, 1, 0, 25, 0, 0, 0, 1, 0}));
            blurImageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    public void setBlurImageView(Bitmap bitmap) {
        blurImageView.setImageBitmap(bitmap);
    }

    public void showBlurImage() {
        blurImageView.setVisibility(VISIBLE);
    }

    public DynamicWave getDynamicWave() {
        return dynamicWave;
    }
}
