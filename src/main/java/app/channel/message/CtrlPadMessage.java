package app.channel.message;

import com.caldalor.player.interactivegame.data.SWCtrlPadInfo;

import java.util.List;

/**
 * An "onCtrlPadUpdate" push: who controls which pad positions, at a ctrl-pad version.
 */
public class CtrlPadMessage {
    public int version;
    public List<SWCtrlPadInfo> ctrlPadList;
}
