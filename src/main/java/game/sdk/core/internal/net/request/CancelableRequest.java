package game.sdk.core.internal.net.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request on its way: cancelling sets the flag and interrupts the worker, and a cancelled
 * request calls back nothing.
 */
public class CancelableRequest {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public volatile Thread worker;
}
