/*
 * Carries the close code and reason from ChannelSocket.onClosing to the main thread. run looks up
 * the socket's sink and goes no further.
 */
package app.channel;

public class ClosingTask implements Runnable {

    public final ChannelSocket socket;
    public final int code;
    public final String reason;

    public ClosingTask(ChannelSocket socket, int code, String reason) {
        this.socket = socket;
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void run() {
        ChannelSocket.ChannelSink listener = socket.listener;
        if (listener != null) {
            // the controller takes no action when the channel is closing
        }
    }
}
