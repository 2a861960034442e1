package app.channel.message;

import com.caldalor.player.interactivegame.data.SWUserInfo;

import java.util.List;

/**
 * An "onUserListUpdate" push: the room's users at a user-list version.
 */
public class UserListMessage {
    public int version;
    public List<SWUserInfo> userList;
}
