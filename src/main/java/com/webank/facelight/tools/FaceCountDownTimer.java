package com.webank.facelight.tools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A countdown on a worker thread: onTick at the start and every countDownInterval with the time
 * left, then onFinish once millisInFuture have passed; cancel stops both.
 */
public abstract class FaceCountDownTimer {
    private static final ScheduledExecutorService TIMERS = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "FaceCountDownTimer");
        thread.setDaemon(true);
        return thread;
    });
    private final long millisInFuture;
    private final long countDownInterval;
    private ScheduledFuture<?> ticks;
    private ScheduledFuture<?> finish;

    public FaceCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts the countdown. */
    public synchronized FaceCountDownTimer start() {
        long end = System.currentTimeMillis() + millisInFuture;
        ticks = TIMERS.scheduleAtFixedRate(() -> {
            long left = end - System.currentTimeMillis();
            if (left > 0) {
                onTick(left);
            }
        }, 0, countDownInterval, TimeUnit.MILLISECONDS);
        finish = TIMERS.schedule(() -> {
            ticks.cancel(false);
            onFinish();
        }, millisInFuture, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Stops the countdown; neither onTick nor onFinish follows. */
    public synchronized void cancel() {
        if (ticks != null) {
            ticks.cancel(false);
            finish.cancel(false);
        }
    }
}
