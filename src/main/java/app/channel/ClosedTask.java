package app.channel;

/**
 * Posted only if onClosing did not run first, since that marks the socket closed. The sink is not
 * notified.
 */
public class ClosedTask implements Runnable {
    public final ChannelSocket socket;
    public final int code;
    public final String reason;


    public ClosedTask(ChannelSocket socket, int code, String reason) {
        this.socket = socket;
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void run() {
        ChannelSocket.ChannelSink listener = socket.listener;
        if (listener != null) {
            // the controller takes no action when the channel is closed
        }
    }
}
