// Stand-in for the cloud device behind libplay-engine (the vendor's streaming engine, served by no registry): the Java side that stubs/native/play_engine.c hands each NativePlayer call to.
package playengine;

import com.caldalor.player.core.NativePlayer;
import com.caldalor.player.core.SWPlayProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One play session's device. start takes the session (the padList JSON, whichever start argument
 * it is); its first pad is played, in landscape when the pad says "landscape": true. From its own
 * thread the device reports state 1, connects for 50 ms, then reports capture type, orientation,
 * video size and state 7, then streams SPS (flag 2), PPS (flag 3) and I (flag 0) packets with a
 * small P packet (flag 1) per frame and an I frame every 2 seconds, ADTS audio frames every 23 ms,
 * and once a second the network delay (the ms its last packet took to be taken) and AV detail.
 * Properties are applied and fed back, messages echoed back as remote messages, and touch, key,
 * message and data input recorded. A session without pads ends with a session error (errorFrom 1).
 */
public final class CloudDevice {
    private static final List<CloudDevice> STARTED = Collections.synchronizedList(new ArrayList<>());
    private static final int[][] RESOLUTIONS = {{720, 1280}, {720, 1280}, {480, 800}, {366, 610}, {288, 480}, {1080, 1920}};
    private static final int AUDIO_FRAME_US = 1024 * 1000000 / 44100;
    /**
     * How long the session takes to connect, after state 1 and before anything else is reported.
     */
    private static final long CONNECT_MS = 50;

    private final List<String> input = Collections.synchronizedList(new ArrayList<>());
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private volatile NativePlayer.NativePlayerListener listener;
    private volatile boolean running;
    private Thread thread;
    private boolean landscape;
    private int width;
    private int height;
    private int fps = 30;
    private int bitrate = 4000;
    private int quality;
    private int encodeType;
    private int maxIdr;

    public static boolean globalInit() {
        return true;
    }

    public static int versionCode() {
        return 1;
    }

    public static String versionName() {
        return "stand-in-1";
    }

    /**
     * @return the device of the latest session started, null before any
     */
    public static CloudDevice latest() {
        synchronized (STARTED) {
            return STARTED.isEmpty() ? null : STARTED.get(STARTED.size() - 1);
        }
    }

    /**
     * @return how many sessions were started in this process
     */
    public static int startCount() {
        return STARTED.size();
    }

    /**
     * @return the input received so far, one line each: "touch ACTION COUNT X Y", "keycode TYPE
     * CODE META", "key EVENT CODE", "message NAME VALUE", "data TYPE SUBTYPE FLAGS BYTES"
     */
    public List<String> input() {
        synchronized (input) {
            return new ArrayList<>(input);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(NativePlayer.NativePlayerListener listener) {
        this.listener = listener;
    }

    public synchronized int start(String first, String second, String third, SWPlayProperty property) {
        if (running) {
            return -1;
        }
        JSONObject session = parse(first);
        if (session == null) {
            session = parse(second);
        }
        if (session == null) {
            return -2;
        }
        JSONArray pads = session.optJSONArray("padList");
        JSONObject pad = pads == null ? null : pads.optJSONObject(0);
        landscape = pad != null && pad.optBoolean("landscape");
        applyResolution(property == null ? 0 : property.getResolutionLevel());
        if (property != null && property.getFps() > 0) {
            fps = property.getFps();
        }
        if (property != null && property.getBitrate() > 0) {
            bitrate = property.getBitrate();
        }
        running = true;
        STARTED.add(this);
        thread = new Thread(() -> run(pad != null), "CloudDevice");
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    public int stop() {
        Thread running;
        synchronized (this) {
            this.running = false;
            running = thread;
            thread = null;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    public void release() {
        stop();
    }

    public int receiveData(int type, int subtype, byte[] data, int flags) {
        input.add("data " + type + " " + subtype + " " + flags + " " + new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
        return data.length;
    }

    public int touch(int action, int count, int[] xs, int[] ys, float[] pressures) {
        input.add("touch " + action + " " + count + " " + xs[0] + " " + ys[0]);
        return 0;
    }

    public int keyCode(int type, int code, int meta) {
        input.add("keycode " + type + " " + code + " " + meta);
        return 0;
    }

    public int keyEvent(int event, int code) {
        input.add("key " + event + " " + code);
        return 0;
    }

    /**
     * Echoed back as a remote message with the same name and value.
     */
    public int message(String name, String value) {
        input.add("message " + name + " " + value);
        events.add(() -> listener().onRemoteMessage(0, name, value == null ? 0 : value.length(), value));
        return value == null ? 0 : value.length();
    }

    /**
     * Applies quality, resolution (level 0 to 5), fps, bitrate, encodeType or maxIdr, and feeds the
     * new value back with the old one; resolution feeds back the new width and height and restarts
     * the stream at that size.
     *
     * @return 0, or -1 for an unknown name or while not running
     */
    public synchronized int setProperty(String name, int value) {
        if (!running) {
            return -1;
        }
        int old;
        switch (name) {
            case "quality":
                old = quality;
                quality = value;
                break;
            case "fps":
                old = fps;
                fps = value;
                break;
            case "bitrate":
                old = bitrate;
                bitrate = value;
                break;
            case "encodeType":
                old = encodeType;
                encodeType = value;
                break;
            case "maxIdr":
                old = maxIdr;
                maxIdr = value;
                break;
            case "resolution":
                if (value < 0 || value >= RESOLUTIONS.length) {
                    return -1;
                }
                applyResolution(value);
                int w = width;
                int h = height;
                events.add(() -> {
                    listener().onPlayPropertyChanged("resolution", w, h);
                    sendKeyFrame(0);
                });
                return 0;
            default:
                return -1;
        }
        events.add(() -> listener().onPlayPropertyChanged(name, value, old));
        return 0;
    }

    private void applyResolution(int level) {
        int[] size = RESOLUTIONS[level >= 0 && level < RESOLUTIONS.length ? level : 0];
        width = landscape ? size[1] : size[0];
        height = landscape ? size[0] : size[1];
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A listener that drops everything while none is set.
     */
    private NativePlayer.NativePlayerListener listener() {
        NativePlayer.NativePlayerListener current = listener;
        return current != null ? current : NO_LISTENER;
    }

    private void run(boolean hasPad) {
        listener().onPlayStateChanged(1);
        try {
            Thread.sleep(CONNECT_MS);
        } catch (InterruptedException e) {
            return;
        }
        if (!hasPad) {
            listener().onPlayError(3, 1, 404, "session has no pad");
            running = false;
            return;
        }
        listener().onCapTypeChanged(0);
        listener().onScreenOrientationChanged(!landscape);
        listener().onUpdateVideoSize(width, height);
        listener().onPlayStateChanged(7);
        long start = System.nanoTime();
        long nextAudioUs = 0;
        long nextReportMs = 1000;
        int frame = 0;
        int audioFrames = 0;
        int videoFrames = 0;
        long videoBytes = 0;
        long audioBytes = 0;
        while (running) {
            for (Runnable event; (event = events.poll()) != null; ) {
                event.run();
            }
            long packetStart = System.nanoTime();
            if (frame % (2 * fps) == 0) {
                videoBytes += sendKeyFrame(frame);
            } else {
                byte[] p = nal(0x41, frame, 64);
                listener().onVideoDataReceived(p, 1);
                videoBytes += p.length;
            }
            int delayMs = (int) ((System.nanoTime() - packetStart) / 1000000);
            videoFrames++;
            frame++;
            long elapsedUs = (System.nanoTime() - start) / 1000;
            for (; nextAudioUs <= elapsedUs; nextAudioUs += AUDIO_FRAME_US) {
                byte[] adts = adts(audioFrames++);
                listener().onAudioDataReceived(adts);
                audioBytes += adts.length;
            }
            if (elapsedUs / 1000 >= nextReportMs) {
                listener().onUpdateNetworkDelay(delayMs);
                listener().onUpdateAVDetail((int) (videoBytes * 8 / 1000), (int) (audioBytes * 8 / 1000), videoFrames, audioFrames);
                videoBytes = audioBytes = 0;
                videoFrames = audioFrames = 0;
                nextReportMs += 1000;
            }
            long nextFrameUs = (long) frame * 1000000 / fps;
            try {
                Thread.sleep(Math.max(0, (nextFrameUs - (System.nanoTime() - start) / 1000) / 1000));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Sends SPS, PPS and an I frame for the current size.
     *
     * @return the bytes sent
     */
    private int sendKeyFrame(int frame) {
        byte[] sps = ByteBuffer.allocate(13).putInt(1).put((byte) 0x67).put((byte) 66).put((byte) 31)
                .putShort((short) width).putShort((short) height).array();
        byte[] pps = nal(0x68, 0, 1);
        byte[] idr = nal(0x65, frame, 256);
        listener().onVideoDataReceived(sps, 2);
        listener().onVideoDataReceived(pps, 3);
        listener().onVideoDataReceived(idr, 0);
        return sps.length + pps.length + idr.length;
    }

    /**
     * An Annex B NAL unit of the given header byte whose payload starts with the frame number.
     */
    private static byte[] nal(int header, int frame, int payloadSize) {
        ByteBuffer nal = ByteBuffer.allocate(5 + Math.max(4, payloadSize));
        nal.putInt(1).put((byte) header).putInt(frame);
        return nal.array();
    }

    /**
     * An ADTS frame (AAC LC, 44.1 kHz, stereo, no CRC) of silence; like encoded frames, their sizes
     * differ.
     */
    private static byte[] adts(int frame) {
        byte[] payload = Arrays.copyOf(new byte[]{0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c}, 6 + frame % 4);
        int length = 7 + payload.length;
        ByteBuffer adts = ByteBuffer.allocate(length);
        adts.put((byte) 0xff).put((byte) 0xf1).put((byte) (0x40 | (4 << 2)))
                .put((byte) ((2 << 6) | (length >> 11))).put((byte) ((length >> 3) & 0xff))
                .put((byte) (((length & 7) << 5) | 0x1f)).put((byte) 0xfc).put(payload);
        return adts.array();
    }

    private static final NativePlayer.NativePlayerListener NO_LISTENER = new NativePlayer.NativePlayerListener() {
        @Override public void onRemoteMessage(int msgType, String msgKey, int msgLength, String msgValue) { }
        @Override public void onPlayStateChanged(int state) { }
        @Override public void onPlayError(int errorType, int errorCode, int subCode, String errorMsg) { }
        @Override public void onVideoDataReceived(byte[] data, int flag) { }
        @Override public void onAudioDataReceived(byte[] data) { }
        @Override public void onScreenOrientationChanged(boolean isPortrait) { }
        @Override public void onCapTypeChanged(int capType) { }
        @Override public void onUpdateNetworkDelay(int deltaTime) { }
        @Override public void onUpdateVideoSize(int width, int height) { }
        @Override public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) { }
        @Override public void onPlayPropertyChanged(String pe, int before, int after) { }
    };
}
