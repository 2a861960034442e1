/*
 * Receives the query ID from Main.getQueryID and forwards it to replySuccess under the method name
 * of the Dart call that asked for it.
 */
package sg.fendalor.digitalunion;

import cn.shuzilm.core.Listener;

class QueryIdReplyListener implements Listener {
    final DigitalunionPlugin plugin;
    final String method;

    QueryIdReplyListener(DigitalunionPlugin plugin, String method) {
        this.plugin = plugin;
        this.method = method;
    }
    @Override
    public void handler(String queryId) {
        plugin.replySuccess(method, queryId);
    }
}
