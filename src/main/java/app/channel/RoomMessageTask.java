/*
 * Parses one text frame from the channel on the main thread and dispatches it by its cmd field to
 * the ChannelController. Each frame is a JSON object with a required cmd, an optional tag that
 * marks sync replies and an optional data object whose shape depends on cmd. User-list and
 * control-pad commands become message objects or SWUserInfo and go to the controller's
 * version-checking handlers. onPlayUpdate is stored on the controller and sent straight to the
 * play-channel listener. Any parse error is caught and printed, so a bad frame is dropped without
 * affecting later ones.
 */
package app.channel;

import com.caldalor.player.interactivegame.SWGameCallback;
import com.caldalor.player.interactivegame.data.SWCtrlPadInfo;
import com.caldalor.player.interactivegame.data.SWPlayCloudGameInfo;
import com.caldalor.player.interactivegame.data.SWUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.channel.message.CtrlPadMessage;
import app.channel.message.UserListMessage;
import game.sdk.core.internal.util.AppLog;

public class RoomMessageTask implements Runnable {
    public final ChannelSocket socket;
    public final String message;

    public RoomMessageTask(ChannelSocket socket, String message) {
        this.socket = socket;
        this.message = message;

    }

    @Override
    public void run() {
        ChannelSocket.ChannelSink listener = socket.listener;
        if (listener != null) {
            // The cast requires the socket's sink to be a ChannelController.
            ChannelController controller = (ChannelController)listener;
            AppLog.log("ChannelController", "onRoomMessageReceived message: " + message);
            try {
                JSONObject jObject = new JSONObject(message);
                // getString throws when cmd is absent, which drops the frame through the catch
                // below. optString gives an empty tag instead, and an empty tag counts as not a
                // sync reply.
                String cmd = jObject.getString("cmd");
                String tag = jObject.optString("tag");
                // May be null, in which case any command that reads data throws and is dropped by
                // the catch.
                JSONObject data = jObject.optJSONObject("data");

                JSONObject fromUserObj = jObject.optJSONObject("fromUser");
                if (fromUserObj != null) {
                    SWUserInfo fromUserInfo = new SWUserInfo();
                    fromUserInfo.fromJson(fromUserObj);
                }

                switch (cmd) {
                    case "onUserListUpdate": {
                        UserListMessage updateMessage = new UserListMessage();
                        // A missing version throws and drops the whole update.
                        updateMessage.version = data.getInt("version");
                        JSONArray userArr = data.optJSONArray("userList");
                        // Without a userList array the list stays null, and the controller then
                        // ignores the update.
                        if (userArr != null) {
                            updateMessage.userList = new ArrayList<>(userArr.length());
                            for (int idx = 0; idx < userArr.length(); ++idx) {
                                // Entries that are not objects are skipped, so for [{...}, 5,
                                // {...}] the list gets 2 users even though its capacity was 3.
                                JSONObject jUserObj = userArr.optJSONObject(idx);
                                if (jUserObj != null) {
                                    SWUserInfo swUserInfo = new SWUserInfo().fromJson(jUserObj);
                                    updateMessage.userList.add(swUserInfo);
                                }
                            }
                        }
                        controller.handleUserListUpdate(updateMessage, tag);
                    }
                    break;
                    case "onUserJoin": {
                        // For join and leave, data is the user object itself, which carries its
                        // own user-list version.
                        SWUserInfo userInfo = new SWUserInfo().fromJson(data);
                        controller.handleUserJoin(userInfo, tag);
                    }
                    break;
                    case "onUserLeave": {
                        SWUserInfo userInfo = new SWUserInfo().fromJson(data);
                        controller.handleUserLeave(userInfo, tag);
                    }
                    break;
                    case "onUserOffline": {
                        SWUserInfo userInfo = new SWUserInfo();
                        userInfo.fromJson(data);
                    }
                    break;
                    case "onUserOnline": {
                        SWUserInfo userInfo = new SWUserInfo();
                        userInfo.fromJson(data);
                    }
                    break;
                    case "onCtrlPadUpdate": {
                        CtrlPadMessage ctrlMessage = new CtrlPadMessage();
                        ctrlMessage.version = data.getInt("version");

                        // Parsed the same way as the user list: entries that are not objects are
                        // skipped, and a missing array makes the controller ignore the update.
                        JSONArray ctrlArr = data.optJSONArray("ctrlPadList");
                        if (ctrlArr != null) {
                            ctrlMessage.ctrlPadList = new ArrayList<>(ctrlArr.length());
                            for (int idx = 0; idx < ctrlArr.length(); ++idx) {
                                JSONObject jCtrlObj = ctrlArr.optJSONObject(idx);
                                if (jCtrlObj != null) {
                                    SWCtrlPadInfo ctrlPadInfo = new SWCtrlPadInfo().fromJson(jCtrlObj);
                                    ctrlMessage.ctrlPadList.add(ctrlPadInfo);
                                }
                            }
                        }
                        controller.handleCtrlPadUpdate(ctrlMessage, tag);
                    }
                    break;
                    case "onKick": {
                        SWUserInfo userInfo = new SWUserInfo();
                        userInfo.fromJson(data);
                    }
                    break;
                    case "onBan": {
                        SWUserInfo userInfo = new SWUserInfo();
                        userInfo.fromJson(data);
                    }
                    break;
                    case "onPlayUpdate":{
                        JSONObject jPlayObj = data.optJSONObject("playCloudGame");
                        SWPlayCloudGameInfo playCloudGameInfo = null;
                        if(jPlayObj != null){
                            playCloudGameInfo = new SWPlayCloudGameInfo().fromJson(jPlayObj);
                        }
                        // Leaves the switch when there is no playCloudGame object, so the stored
                        // info keeps its last value.
                        if(playCloudGameInfo == null) break;
                        // Stored before notifying, so the controller already holds the latest play
                        // info when the listener runs.
                        controller.playCloudGameInfo = playCloudGameInfo;
                        SWGameCallback.IPlayChannelListener playListener = controller.listener;
                        if (playListener != null) {
                            playListener.onPlayGameUpdate(playCloudGameInfo);
                        }
                    }
                    break;
                    case "onErrorNotify": {
                        int errorCode = data.optInt("errorCode");
                        String errorMsg = data.optString("errorMsg");
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
