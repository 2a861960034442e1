/*
 * Runs on the main thread after a connection failure when auto-reconnect is off, and reports it to
 * the play-channel listener. The controller's joined flag picks the callback: a channel that had
 * opened gets onDisconnect, and one that never opened gets onJoinFail with the room id and the
 * fixed code 100.
 */
package app.channel;

import com.caldalor.player.interactivegame.SWGameCallback;

public class JoinFailTask implements Runnable {
    public final ChannelSocket socket;

    public JoinFailTask(ChannelSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        ChannelSocket.ChannelSink listener = socket.listener;
        if (listener != null) {
            ChannelController controller = (ChannelController)listener;
            if(controller.joined){
                SWGameCallback.IPlayChannelListener playListener = controller.listener;
                if (playListener != null) {
                    playListener.onDisconnect();
                }
            }
            else {
                SWGameCallback.IPlayChannelListener playListener = controller.listener;
                if (playListener != null) {
                    playListener.onJoinFail(controller.roomId, 100, "频道连接失败");
                }
            }
        }
    }
}
