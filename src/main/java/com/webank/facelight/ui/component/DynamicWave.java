package com.webank.facelight.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.webank.facelight.R;

/**
 * A wave filling the view from the bottom up to a level (0-100). animate and startWave raise it
 * to a level and always call their listener when it gets there, even if the animation is cut off.
 */
public class DynamicWave extends View {
    static final long DURATION_MS = 400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float level;

    /** Hears that animate ended. */
    public interface AnimationListener {
        void onAnimationFinish();
    }

    /** Hears that startWave ended. */
    public interface WaveListener {
        void onWaveFinished();
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getColor(R.color.wbcf_wave));
    }

    /** Raises the wave to level, then calls listener. */
    public void animate(int level, AnimationListener listener) {
        run(level, listener::onAnimationFinish);
    }

    /** Raises the moving wave to level, then calls listener. */
    public void startWave(int level, WaveListener listener) {
        run(level, listener::onWaveFinished);
    }

    private void run(int target, Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(level, target);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            level = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() * (1 - level / 100f);
        float crest = getHeight() / 40f;
        path.reset();
        path.moveTo(0, top);
        path.quadTo(getWidth() / 4f, top - crest, getWidth() / 2f, top);
        path.quadTo(getWidth() * 3 / 4f, top + crest, getWidth(), top);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
