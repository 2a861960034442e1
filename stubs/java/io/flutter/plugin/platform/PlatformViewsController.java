// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered view factories and the views that Dart has created. A created view is
 * added over the activity's content, as Flutter's hybrid composition shows it.
 */
public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final Context context;
    private Activity activity;

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Dart's create call: makes view id of viewType with the decoded creation arguments. */
    public PlatformView createView(String viewType, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        if (views.containsKey(id)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + id);
        }
        factory.getCreateArgsCodec().encodeMessage(args);
        PlatformView view = factory.create(activity != null ? activity : context, id, args);
        views.put(id, view);
        View androidView = view.getView();
        if (activity != null && androidView != null && androidView.getParent() == null) {
            activity.addContentView(androidView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public PlatformView getView(int id) {
        return views.get(id);
    }

    /** Dart's dispose call: removes view id from the screen and disposes it. */
    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        if (view == null) {
            return;
        }
        View androidView = view.getView();
        if (androidView != null && androidView.getParent() instanceof ViewGroup) {
            ((ViewGroup) androidView.getParent()).removeView(androidView);
        }
        view.dispose();
    }
}
