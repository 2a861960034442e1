package sg.fendalor.digitalunion;

import cn.shuzilm.core.Listener;

/**
 * Forwards the getOpenAnmsID answer to the Dart call pending under method.
 */
class AnmsIdReplyListener implements Listener {
    final DigitalunionPlugin plugin;
    final String method;

    AnmsIdReplyListener(DigitalunionPlugin p, String m) {
        plugin = p;
        method = m;
    }

    @Override
    public void handler(String s) {
        plugin.replySuccess(method, s);
    }
}
