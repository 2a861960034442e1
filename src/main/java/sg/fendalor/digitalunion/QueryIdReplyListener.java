package sg.fendalor.digitalunion;

import cn.shuzilm.core.Listener;

/**
 * Forwards the getQueryID answer to the Dart call pending under method.
 */
class QueryIdReplyListener implements Listener {
    final DigitalunionPlugin plugin;
    final String method;

    QueryIdReplyListener(DigitalunionPlugin p, String m) {
        plugin = p;
        method = m;
    }
    @Override
    public void handler(String s) {
        plugin.replySuccess(method, s);
    }
}
