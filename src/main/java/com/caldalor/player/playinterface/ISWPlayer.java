package com.caldalor.player.playinterface;

import com.caldalor.player.core.PlayFragment;

import java.util.Map;

/**
 * The play controls every player version offers; they mirror the engine methods that
 * PlayLoaderThread checks.
 */
public interface ISWPlayer {

    /**
     * Starts the engine on a device.
     *
     * @param packageName package played on the device
     * @param connectInfo the device's connect info (JSON with the sessionId)
     * @param property stream property
     * @return true when the engine started
     */
    boolean startPlay(String packageName, String connectInfo, SWPlayerProperty property);

    /**
     * Starts the engine on a device with the launch data handed to the game.
     */
    boolean startPlay(String packageName, String connectInfo, String activity, String data, Map<String, String> extras, SWPlayerProperty property);

    /**
     * Stops the engine.
     */
    void stopPlay();

    void setQuality(int quality);

    void setBitrate(int bitrate);

    void setFps(int fps);

    void setResolution(int resolution);

    void sendBackKeyEvent();

    void sendHomeKeyEvent();

    void sendMenuKeyEvent();

    void setPlayListener(IPlayCallback.IPlayListener listener);

    void setPlayPropertyChangedListener(IPlayCallback.IPlayPropertyChangedListener listener);

    void setPlayRealTimeListener(IPlayCallback.IPlayRealTimeListener listener);

    /**
     * @return the engine's play fragment, or null when it renders into a view
     */
    PlayFragment getFragment();
}
