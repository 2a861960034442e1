/*
 * Receives the anms ID from Main.getOpenAnmsID and passes it to replySuccess under the Flutter
 * method name it was built with.
 */
package sg.fendalor.digitalunion;

import cn.shuzilm.core.Listener;

class AnmsIdReplyListener implements Listener {
    final DigitalunionPlugin plugin;
    final String method;

    AnmsIdReplyListener(DigitalunionPlugin plugin, String method) {
        this.plugin = plugin;
        this.method = method;
    }

    @Override
    public void handler(String anmsId) {
        plugin.replySuccess(method, anmsId);
    }
}
