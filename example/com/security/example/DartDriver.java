package com.security.example;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.security.app.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Dart side of the app under Robolectric: starts MainActivity, sends Dart's calls,
 * listens to event channels, creates platform views, and prints every reply, event and call
 * back to Dart. Calls back to Dart are answered with null. It also plays the host's parts that
 * Robolectric lacks (SurfaceDecoder): the video decoder, and the GL thread of each GLSurfaceView
 * on the screen.
 */
public class DartDriver implements DartExecutor.DartSide {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final FlutterEngine engine;
    /** Every line printed, in order. */
    public final List<String> lines = new ArrayList<>();
    /** The events and calls to Dart received, in order: each an Event. */
    public final List<Event> received = new ArrayList<>();
    private final PrintStream out;
    /** The activity that the last launch started, if any. */
    public Activity launched;
    /** The GLSurfaceViews whose GL thread has made their surface. */
    private final Set<GLSurfaceView> glThreads = new HashSet<>();

    public DartDriver(PrintStream out) {
        this.out = out;
        SurfaceDecoder.register(null, null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        engine.getDartExecutor().setDartSide(this);
    }

    /** Dart calls method on channel; the reply comes when the platform answers. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply(channel, method);
        engine.getDartExecutor().invokeFromDart(channel, method, arguments, reply);
        return reply;
    }

    /** Calls method and waits up to timeoutMs for its answer. */
    public Reply callAndWait(String channel, String method, Object arguments, long timeoutMs) {
        Reply reply = call(channel, method, arguments);
        waitUntil(() -> reply.done, timeoutMs);
        return reply;
    }

    public void listen(String channel, Object arguments) {
        engine.getDartExecutor().listenFromDart(channel, arguments);
    }

    public PlatformView createView(String viewType, int id, Object arguments) {
        PlatformView view = engine.getPlatformViewsController().createView(viewType, id, arguments);
        playGlThreads();
        return view;
    }

    /**
     * As Android does for an attached GLSurfaceView: makes the surface of each new one on the screen.
     * A fresh decoder is registered first, so the decoder the view's engine makes there draws onto
     * its own Surface.
     */
    private void playGlThreads() {
        for (GLSurfaceView view : SurfaceDecoder.glSurfaceViews(activity.getWindow().getDecorView())) {
            if (glThreads.contains(view)) {
                continue;
            }
            SurfaceDecoder.register(null, null);
            if (SurfaceDecoder.createGlSurface(view)) {
                glThreads.add(view);
            }
        }
    }

    /** Runs the main looper and lets the workers run for ms milliseconds. */
    public void waitFor(long ms) {
        waitUntil(() -> false, ms);
    }

    /**
     * Runs the main looper, and the GL threads of new GLSurfaceViews, until condition holds or
     * timeoutMs passes; returns the condition.
     */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            playGlThreads();
            if (condition.getAsBoolean() || System.currentTimeMillis() >= end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Taps the view with the resource id name in the launched activity, else in the main one. */
    public boolean tap(String idName) {
        Activity target = launched != null ? launched : activity;
        int id = target.getResources().getIdentifier(idName, "id", target.getPackageName());
        View view = id == 0 ? null : target.findViewById(id);
        if (view == null) {
            print("tap " + idName + ": not found");
            return false;
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Starts the activity that the app last asked to start. */
    public Activity launchStarted() {
        Activity from = launched != null ? launched : activity;
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            print("launch: no activity was started");
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launched = Robolectric.buildActivity(type, intent).setup().get();
            print("launch " + type.getName());
            return launched;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMessage(String channel, Object message, BinaryMessenger.BinaryReply reply) {
        if (message instanceof MethodCall) {
            MethodCall call = (MethodCall) message;
            received.add(new Event(channel, call.method, call.arguments));
            print("call " + channel + " " + call.method + " " + json(call.arguments));
            if (reply != null) {
                reply.reply(java.util.Collections.singletonList(null));
            }
            return;
        }
        List<?> envelope = (List<?>) message;
        if (envelope == null) {
            received.add(new Event(channel, "endOfStream", null));
            print("event " + channel + " endOfStream");
        } else if (envelope.size() == 1) {
            received.add(new Event(channel, null, envelope.get(0)));
            print("event " + channel + " " + json(envelope.get(0)));
        } else {
            received.add(new Event(channel, "error", envelope));
            print("event " + channel + " error " + json(envelope));
        }
    }

    /** The events and calls received on channel. */
    public List<Event> receivedOn(String channel) {
        List<Event> list = new ArrayList<>();
        for (Event event : new ArrayList<>(received)) {
            if (event.channel.equals(channel)) {
                list.add(event);
            }
        }
        return list;
    }

    void print(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        out.println(line);
    }

    /** A value as JSON text. */
    public static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? "null" : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }

    /** JSON text as the Maps, Lists and values that Flutter's codec carries. */
    public static Object parse(String text) throws JSONException {
        text = text.trim();
        if (text.isEmpty()) {
            return null;
        }
        return unwrap(new org.json.JSONTokener(text).nextValue());
    }

    private static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new java.util.HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** An event on an event channel (method null), its error or end, or a call to Dart. */
    public static final class Event {
        public final String channel;
        public final String method;
        public final Object value;

        Event(String channel, String method, Object value) {
            this.channel = channel;
            this.method = method;
            this.value = value;
        }
    }

    /** The answer to one of Dart's calls, printed when it comes. */
    public final class Reply implements MethodChannel.Result {
        public final String channel;
        public final String method;
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        Reply(String channel, String method) {
            this.channel = channel;
            this.method = method;
        }

        @Override
        public void success(Object result) {
            done = true;
            value = result;
            print("reply " + channel + " " + method + " " + json(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            done = true;
            errorCode = code;
            errorMessage = message;
            value = details;
            print("reply " + channel + " " + method + " error " + code + " " + message);
        }

        @Override
        public void notImplemented() {
            done = true;
            notImplemented = true;
            print("reply " + channel + " " + method + " notImplemented");
        }
    }
}
