/*
 * Posted on every socket open, including reconnects, but calls onJoinSuccess with the room id only
 * the first time. It sets the controller's joined flag before notifying and does nothing once the
 * flag is set.
 */
package app.channel;

import com.caldalor.player.interactivegame.SWGameCallback;

public class JoinSuccessTask implements Runnable {
    public final ChannelSocket socket;

    public JoinSuccessTask(ChannelSocket socket) {
        this.socket = socket;
    }
    @Override
    public void run() {
        ChannelSocket.ChannelSink listener = socket.listener;
        if (listener != null) {
            ChannelController controller = (ChannelController)listener;
            if (!controller.joined) {
                controller.joined = true;
                SWGameCallback.IPlayChannelListener playListener = controller.listener;
                if (playListener != null) {
                    playListener.onJoinSuccess(controller.roomId);
                }
            }
        }
    }
}
