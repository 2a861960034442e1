/*
 * Runs the player core's startup on a background thread and reports one outcome Message to a
 * Handler set beforehand. run calls the loader's prepare, release, loadClasses and loadNative in
 * that order, and it stops at the first failure. loadClasses looks up the engine, property and
 * callback classes by name, then uses reflection to check that the engine declares the expected
 * methods. On success the Message has what=0 and the class array; on failure it has what=1, the
 * exception, and the failing step in arg1.
 */
package com.caldalor.player.playinterface;

import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.caldalor.player.core.PlayCallback;
import com.caldalor.player.core.SWPlayProperty;

import java.util.ArrayList;
import java.util.List;

class PlayLoaderThread extends Thread {
    private final Context context;
    private final SWPlayLoader loader;
    /**
     * Must be set through setHandler before start(), because run posts through it without a null
     * check.
     */
    private Handler handler;

    private static final PlayLogger logger = PlayLogger.get("LoaderThread");

    PlayLoaderThread(Context context, SWPlayLoader loader) {
        // Only the application context is kept, so this thread holds no Activity alive while it
        // loads.
        this.context = context.getApplicationContext();
        this.loader = loader;
    }

    @Override
    public void run() {
        Object result = null;
        Exception ex = null;
        // step that failed with an SWPlayException; 0 on success or on any other failure
        int phase = 0;

        // Each inner try tags its step with a phase number and rethrows, so the outer catches only
        // record the exception. If loadNative throws SWPlayException, phase is 4 and the message
        // carries what=1, arg1=4. A RuntimeException thrown from prepare leaves phase at 0.
        try {
            try {
                loader.prepare(context);
            } catch (SWPlayException e) {
                phase = 1;
                throw e;
            }
            try {
                loader.release(context);
            } catch (SWPlayException e) {
                phase = 2;
                throw e;
            }
            try {
                result = loadClasses();
            } catch (ClassNotFoundException e) {
                phase = 3;
                throw new SWPlayException(e);
            } catch (SWPlayException e) {
                phase = 3;
                throw e;
            }
            try {
                loader.loadNative(context);
            } catch (SWPlayException e) {
                phase = 4;
                throw e;
            }
        } catch (SWPlayException e) {
            ex = e;
        } catch (Exception e) {
            ex = e;
        } catch (Error error) {
            ex = new SWPlayException(error);
        }

        // obtainMessage binds the message to this handler, so sendMessage delivers it on that
        // handler's looper thread.
        Message message = handler.obtainMessage();

        if (ex != null) {
            message.what = 1;
            message.obj = ex;
            message.arg1 = phase;
        } else {
            message.what = 0;
            message.obj = result;
            message.arg1 = phase;
        }

        handler.sendMessage(message);
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The array always has this order: engine, engine1, engine2, property, then the three listener
     * interfaces. Any reader that indexes it depends on that order. A ClassNotFoundException from
     * any lookup stops the method before verification.
     */
    private Class[] loadClasses() throws SWPlayException, ClassNotFoundException {
        Class<?> engineClass = Class.forName("com.caldalor.player.core.SWPlayEngine");
        Class<?> engine1Class = Class.forName("com.caldalor.player.core.SWPlayEngine1");
        Class<?> engine2Class = Class.forName("com.caldalor.player.core.SWPlayEngine2");
        Class<?> propertyClass = Class.forName("com.caldalor.player.core.SWPlayProperty");
        Class<?> playListenerClass = Class.forName("com.caldalor.player.core.PlayCallback$PlayListener");
        Class<?> playPropertyChangedListenerClass = Class.forName("com.caldalor.player.core.PlayCallback$PlayPropertyChangedListener");
        Class<?> playRealTimeListenerClass = Class.forName("com.caldalor.player.core.PlayCallback$PlayRealTimeListener");

        verifyMethods(engineClass);
        verifyListeners(playListenerClass, playPropertyChangedListenerClass, playRealTimeListenerClass);

        return new Class[]{
                engineClass,
                engine1Class,
                engine2Class,
                propertyClass,
                playListenerClass,
                playPropertyChangedListenerClass,
                playRealTimeListenerClass
        };
    }

    /**
     * getDeclaredMethod sees only methods declared on the class itself, so a method inherited from
     * a superclass fails the check. The first missing method throws with its name in the message;
     * the methods checked before it have already been logged.
     */
    private void verifyMethods(Class<?> impl) throws SWPlayException {
        List<MethodSpec> methodSpecs = new ArrayList<>();
        methodSpecs.add(new MethodSpec(boolean.class, "startPlay", new Class<?>[]{String.class, String.class, SWPlayProperty.class}));
        methodSpecs.add(new MethodSpec(void.class, "stopPlay", null));
        methodSpecs.add(new MethodSpec(void.class, "setQuality", new Class<?>[]{int.class}));
        methodSpecs.add(new MethodSpec(void.class, "setBitrate", new Class<?>[]{int.class}));
        methodSpecs.add(new MethodSpec(void.class, "setFps", new Class<?>[]{int.class}));
        methodSpecs.add(new MethodSpec(void.class, "setResolution", new Class<?>[]{int.class}));
        methodSpecs.add(new MethodSpec(void.class, "sendBackKeyEvent", null));
        methodSpecs.add(new MethodSpec(void.class, "sendHomeKeyEvent", null));
        methodSpecs.add(new MethodSpec(void.class, "sendMenuKeyEvent", null));
        methodSpecs.add(new MethodSpec(void.class, "setPlayListener", new Class<?>[]{PlayCallback.PlayListener.class}));
        methodSpecs.add(new MethodSpec(void.class, "setPlayPropertyChangedListener", new Class<?>[]{PlayCallback.PlayPropertyChangedListener.class}));
        methodSpecs.add(new MethodSpec(void.class, "setPlayRealTimeListener", new Class<?>[]{PlayCallback.PlayRealTimeListener.class}));
        methodSpecs.add(new MethodSpec(Fragment.class, "getFragment", null));

        for (MethodSpec methodSpec : methodSpecs) {
            try {
                // A null parameter list stands for a method with no arguments.
                if (methodSpec.parameterTypes == null) {
                    impl.getDeclaredMethod(methodSpec.methodName);
                } else {
                    impl.getDeclaredMethod(methodSpec.methodName, methodSpec.parameterTypes);
                }
            } catch (Exception e) {
                throw new SWPlayException("method " + methodSpec.methodName + " not found", e);
            }

            logger.logWarn("method " + methodSpec.methodName + " OK");
        }
    }

    private void verifyListeners(Class<?> playListenerClass, Class<?> playPropertyChangedListenerClass, Class<?> playRealTimeListenerClass) {
    }

    /**
     * Holds the name and parameter types used to look up one engine method.
     */
    private static class MethodSpec {

        String methodName;
        Class<?>[] parameterTypes;

        MethodSpec(Class<?> returnType, String methodName, Class<?>[] parameterTypes) {
            this.methodName = methodName;
            this.parameterTypes = parameterTypes;
        }

    }
}
