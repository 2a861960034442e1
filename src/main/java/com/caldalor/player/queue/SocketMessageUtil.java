/*
 * Turns text received on the queue socket into SocketMessage objects, and builds the text of
 * outgoing keepalive, startQueue and exitQueue messages. Parsing builds typed data only for
 * updateQueueInfo, nesting QueueWaitInfo and QueueSuccessInfo when their objects are present;
 * every other command comes back with null data. All builders go through create, which adds data
 * only when given, and they return null instead of throwing.
 */
package com.caldalor.player.queue;

import com.caldalor.player.queue.data.QueueSuccessInfo;
import com.caldalor.player.queue.data.QueueWaitInfo;
import com.caldalor.player.queue.data.UpdateQueueInfo;

import org.json.JSONObject;

/**
 * Reads and writes queue socket messages, JSON objects {"cmd": ..., "data": {...}}.
 */
public class SocketMessageUtil {
    private static final String CMD_KEEPALIVE = "keepalive";
    private static final String CMD_START_QUEUE = "startQueue";
    private static final String CMD_EXIT_QUEUE = "exitQueue";
    private static final String CMD_UPDATE_QUEUE_INFO = "updateQueueInfo";

    /**
     * The data of "updateQueueInfo" becomes an UpdateQueueInfo; other commands carry none.
     *
     * @return null when the text is no message
     */
    public static SocketMessage parseMessage(String text) {
        // A missing cmd makes the text unparseable and yields null. So does a missing queueState,
        // or a missing queueLength, queuePlayId or timeout inside a sub-object that is present.
        try {
            JSONObject message = new JSONObject(text);
            String cmd = message.getString("cmd");
            JSONObject data = message.optJSONObject("data");
            // An updateQueueInfo without a data object falls through and is returned with null
            // data, like any other command.
            if (CMD_UPDATE_QUEUE_INFO.equals(cmd) && data != null) {
                JSONObject wait = data.optJSONObject("queueWaitInfo");
                JSONObject success = data.optJSONObject("queueSuccessInfo");
                // For example, data {queueState: 0, queueWaitInfo: {queueLength: 3}} gives state
                // 0, a wait length of 3 and null success info.
                return new SocketMessage(cmd, new UpdateQueueInfo(data.getInt("queueState"),
                        wait == null ? null : new QueueWaitInfo(wait.getLong("queueLength")),
                        success == null ? null : new QueueSuccessInfo(success.getString("queuePlayId"), success.getLong("timeout"))));
            }
            return new SocketMessage(cmd, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String createKeepaliveMessage() {
        return create(CMD_KEEPALIVE, null);
    }

    public static String createStartQueueMessage() {
        return create(CMD_START_QUEUE, null);
    }

    /**
     * @param reason 1 closed by the user, 2 the queue succeeded
     */
    public static String createExitQueueMessage(int reason) {
        try {
            // Reason 2 gives a message with cmd exitQueue and data {reason: 2}.
            return create(CMD_EXIT_QUEUE, new JSONObject().put("reason", reason));
        } catch (Exception e) {
            return null;
        }
    }

    private static String create(String cmd, JSONObject data) {
        try {
            JSONObject message = new JSONObject().put("cmd", cmd);
            if (data != null) {
                message.put("data", data);
            }
            return message.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
