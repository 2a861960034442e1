/*
 * Builds the native player views for the registered view type, handing each new view the
 * messenger, its view id and whichever game client was last set; the creation args are not used.
 */
package com.caldalor.interactive_game_sdk;

import android.content.Context;

import com.caldalor.player.interactivegame.SWGameClient;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class PlayViewFactory extends PlatformViewFactory {

    BinaryMessenger mMessenger;
    SWGameClient mSWGameClient;

    public PlayViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.mMessenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new SWFlutterPlayerView(context, mMessenger, viewId, mSWGameClient);
    }

    /**
     * Affects only views created after the call; existing views keep the client they were given.
     */
    public void setGameClient(SWGameClient swGameClient) {
        this.mSWGameClient = swGameClient;
    }

}
