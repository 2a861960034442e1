package com.caldalor.player.queue;

/**
 * A message of the queue socket: its command and, for a known command, its data.
 */
public class SocketMessage {
    private final String cmd;
    private final Object data;

    public SocketMessage(String cmd, Object data) {
        this.cmd = cmd;
        this.data = data;
    }

    public String getCmd() {
        return cmd;
    }

    public Object getData() {
        return data;
    }

    /**
     * @return whether the data is of that type
     */
    public boolean isType(Class<?> type) {
        return type.isInstance(data);
    }
}
