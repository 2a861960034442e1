/*
 * Retries on the main thread with the last saved url, marked as a reconnect.
 */
package app.channel;

public class ReconnectTask implements Runnable {

    public final ChannelSocket socket;

    public ReconnectTask(ChannelSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        socket.connect(socket.url, true);
    }
}
