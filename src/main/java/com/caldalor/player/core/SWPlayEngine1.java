/*
 * Runs one remote-play session. startInternal parses the padList JSON, starts a NativePlayer and,
 * when PlayerFactory returns one, a BasePlayer stream, and both push audio and video back through
 * the listener callbacks. Video goes through onVideoDataReceived into a VideoRenderer built on the
 * surface of the bound PlayFragment or SWPlayerView. Audio is decoded as AAC by an AudioPlayer
 * created on first use, after the first frame is drawn. Native callbacks reach the PlayCallback
 * listeners as posts on the main-thread handler, and stopPlay clears those posts; the playing flag
 * gates keys, touches, messages and property changes, while retryCount and connectRetries bound
 * the automatic restarts.
 */
package com.caldalor.player.core;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;

import com.caldalor.player.core.render.HeaderCacheRenderer;
import com.caldalor.player.core.render.RenderStats;
import com.caldalor.player.core.render.VideoRenderer;
import com.caldalor.player.core.render.VideoRendererFactory;
import com.caldalor.player.core.view.SWPlayerView;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * One engine plays four roles: it is the control interface for callers, the listener of its
 * NativePlayer and of the stream connection, the frame listener of the bound view, and the key
 * handler.
 */
public final class SWPlayEngine1 implements IPlayEngine, NativePlayer.NativePlayerListener, PlayFragment.FrameListener,
        KeyEventHandler, BasePlayer.PlayerListener {

    static {
        // If the native library fails to initialise, the error is only printed, so the class still
        // loads.
        try {
            NativePlayer.initPlayer();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static final SWLog logger = SWLog.getLogger("SWPlayEngine1");
    /**
     * Read once when the class loads; it gates the per-message dfIf logs in onRemoteMessage and
     * onUpdateAVDetail.
     */
    static final boolean debugLogEnabled = Log.isLoggable("PLAYSDK-DEBUG", Log.DEBUG);

    /**
     * Handler of the main thread, where listener callbacks and retries are posted
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True from a successful native start until stopPlay; restartPlay and the delayed retry
     * runnables check it before acting.
     */
    private boolean playing;
    /**
     * Set on the first onFirstFrameDrew and cleared only in the constructor, so every later call,
     * including one after a restart, takes the reconnect-success branch.
     */
    private boolean firstFrameDrawn;
    /**
     * Counts stream reconnect attempts made from onResult; onPrepared puts it back to 0.
     */
    private long connectRetries;

    /**
     * Set by the first video packet that gets past the renderer checks and never cleared, so
     * onPlayReady is posted at most once per engine.
     */
    private boolean playReady = false;

    /**
     * Last orientation reported by the native side; setEnablePlay reapplies it.
     */
    private boolean portrait = true;

    private PlayFragment fragment;
    private SWPlayerView playerView;

    /**
     * Passed to every renderer created in onSurfaceReady.
     */
    private boolean rendererFlag = false;

    /**
     * When false, audio packets are not played and orientation changes reach no listener, but
     * video is still fed.
     */
    private boolean enablePlay = true;

    private PlayCallback.PlayListener playListener;
    private PlayCallback.PlayRealTimeListener realTimeListener;
    private PlayCallback.PlayPropertyChangedListener propertyChangedListener;

    // delay start
    private boolean startDelayed = false;
    /**
     * Taken from playDelayTime in padList; a positive value delays the first-frame callback and
     * mutes audio for that many seconds.
     */
    private int playDelaySeconds = 0;

    private AudioPlayer audioPlayer;

    private NativePlayer nativePlayer;

    private VideoRenderer videoPlayer;
    /**
     * Last known stream size, 720x1280 until a size is reported; onUpdateVideoSize compares
     * against it to skip repeated reports.
     */
    private final Point videoSize = new Point(720, 1280);

    /**
     * Stays -1 until the native side reports a value; it is only passed on to
     * fragment.applyOrientation.
     */
    private int capType = -1;

    private String packageName;
    private String padList;
    private SWPlayProperty playProperty;
    private BasePlayer rtmpConnection;

    private String sessionId;

    /**
     * Number of consecutive recoverable errors handled by onPlayError; it never goes above 5.
     */
    private int retryCount;

    /**
     * Makes sure each renderer is configured once, just before its first feed; stopPlay clears it
     * together with the renderer.
     */
    private boolean decodeConfigSent;
    /**
     * The "video" object of the padList "decode" entry; it may be null.
     */
    private JSONObject decodeConfig;

    private boolean statisticEnabled = true;
    /**
     * Replaced on each start and read by the data callbacks, so it is volatile and every path
     * checks it for null.
     */
    private volatile PlayStatisticV2 statistic;

    /**
     * 渲染器切换期间缓存的帧，切换完成后一次性送入播放器
     */
    byte[] pendingHeaderData = null;
    /**
     * Replayed with tag 2 straight after the header data, which is replayed with tag 3.
     */
    byte[] pendingKeyData = null;
    /**
     * Newest tag-0 frame; during a switch onVideoDataReceived overwrites it with each new tag-0
     * packet.
     */
    byte[] pendingFrameData = null;

    /**
     * Current output surface of the fragment or view; the delayed rebuild in onSurfaceReady
     * creates the new renderer on it.
     */
    Surface surface = null;
    /**
     * False while the old HeaderCacheRenderer drains; onVideoDataReceived then stops feeding and
     * keeps only tag-0 frames.
     */
    boolean surfaceReady = true;

    /**
     * Touches go to the native player only while playing; when stopped they are dropped.
     */
    private final PlaybackCallback touchListener = new PlaybackCallback() {
        @Override
        public void onTouch(int action, int count, int[] xs, int[] ys, float[] pressures) {
            if (playing && nativePlayer != null) {
                nativePlayer.sendTouchEvent(action, count, xs, ys, pressures);
            }
        }
    };

    /**
     * onKeyDown and onKeyUp forward keys only while this is true.
     */
    private boolean keyEventsEnabled = false;

    /**
     * The native player is created up front; restartPlay later swaps in a fresh instance.
     */
    public SWPlayEngine1() {
        nativePlayer = new NativePlayer();
        nativePlayer.setListener(this);
        playing = false;
        firstFrameDrawn = false;
        retryCount = 0;
    }

    public static boolean hasRTMPSupport() {
        return false;
    }

    public static int versionCode() {
        return 15;
    }

    public static String versionName() {
        return "1.0.24";
    }

    /**
     * @return so版本号
     */
    public static int soVersionCode() {
        return NativePlayer.versionCode();
    }

    /**
     * @return so版本号
     */
    public static String soVersionName() {
        return NativePlayer.versionName();
    }

    /**
     * The first surface creates a renderer straight away. When a renderer already exists and is a
     * HeaderCacheRenderer, the engine caches its header, key and frame data, releases it, and
     * builds the replacement only after the old renderer reports onDrawn; a renderer of any other
     * type is kept.
     */
    @Override
    public void onSurfaceReady() {
        logger.d("onSurfaceCreated");
        try {
            if (playListener != null) {
                playListener.onPlayUICreated();
            }
            // Clears leftovers from an earlier switch so the replay below only uses data captured
            // now.
            pendingHeaderData = null;
            pendingKeyData = null;
            pendingFrameData = null;

            surface = null;
            if (fragment != null) {
                surface = fragment.getSurface();
            } else if (playerView != null) {
                surface = playerView.getSurface();
            }

            if (surface != null) {
                if (videoPlayer == null) {
                    videoPlayer = VideoRendererFactory.create(null, null, surface, null);
                    videoPlayer.setRendererFlag(rendererFlag);
                    videoPlayer.start();
                } else {
                    if (videoPlayer instanceof HeaderCacheRenderer) {
                        // From here on, incoming video is no longer fed to the old renderer; only
                        // the newest tag-0 frame is kept for the replay.
                        surfaceReady = false;
                        pendingHeaderData = ((HeaderCacheRenderer) videoPlayer).getHeaderData();
                        pendingKeyData = ((HeaderCacheRenderer) videoPlayer).getKeyData();
                        pendingFrameData = ((HeaderCacheRenderer) videoPlayer).getFrameData();
                        try {
                            ((HeaderCacheRenderer) videoPlayer).setDrawnListener(new HeaderCacheRenderer.DrawnListener() {
                                @Override
                                public void onDrawn() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoPlayer = VideoRendererFactory.create(null, null, surface, null);
                                            videoPlayer.setRendererFlag(rendererFlag);
                                            videoPlayer.start();
                                            surfaceReady = true;
                                            // Header and key data are replayed only as a pair and
                                            // in that order; the cached frame follows, so the new
                                            // decoder gets its configuration before any picture
                                            // data.
                                            if (pendingHeaderData != null && pendingKeyData != null) {
                                                onVideoDataReceived(pendingHeaderData, 3);
                                                onVideoDataReceived(pendingKeyData, 2);
                                            }
                                            if (pendingFrameData != null) {
                                                onVideoDataReceived(pendingFrameData, 0);
                                            }
                                            ((HeaderCacheRenderer) videoPlayer).setFlushing(false);
                                            pendingHeaderData = null;
                                            pendingKeyData = null;
                                            pendingFrameData = null;
                                        }
                                    });
                                }
                            });
                            // The old renderer is released here, but the field keeps pointing to
                            // it until the posted rebuild replaces it.
                            videoPlayer.release();
                            // setResolution sends the level only while playing and only for levels
                            // 1 to 4.
                            if (playProperty != null) {
                                // 强制重新设置分辨率
                                setResolution(playProperty.getResolutionLevel());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.w("release failed " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.e("videoPlayer init error", e);
        }
    }

    /**
     * Takes effect at the next start, because the statistic object is only created in
     * startInternal.
     */
    @Override
    public void enableStatistic(boolean enable) {
        statisticEnabled = enable;
    }

    @Override
    public PlayFragment getFragment() {
        return fragment;
    }

    @Override
    public PlayStatisticV2 getStatisticV2() {
        return statistic;
    }

    @Override
    public boolean isEnablePlay() {
        return enablePlay;
    }

    @Override
    public boolean isGrayMode() {
        if (fragment != null) {
            return fragment.isFullScreen();
        } else if (playerView != null) {
            return playerView.isGrayMode();
        }
        return false;
    }

    /**
     * Audio is played only when play is enabled, the first frame is drawn, no start delay is
     * running and the engine is playing. The AudioPlayer is created on the first packet that
     * passes with a fixed AAC format, and every packet is counted in the statistics even if it was
     * not played.
     */
    @Override
    public void onAudioDataReceived(byte[] data) {
        if (enablePlay && firstFrameDrawn && !startDelayed) {
            // A failure while creating or feeding the player is logged, and that packet is lost.
            try {
                if (playing) {
                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer(createAacFormat());
                        audioPlayer.initTrack();
                        audioPlayer.start();
                    }
                    audioPlayer.feed(data);
                }
            } catch (Exception e) {
                logger.w("onAudioDataReceived error:" + e.getMessage());
            }
        }

        if (statistic != null) {
            statistic.recordAudio(data.length);
        }
    }

    /**
     * Only stored; the next orientation apply uses it.
     */
    @Override
    public void onCapTypeChanged(int capType) {
        this.capType = capType;
    }

    /**
     * The first call reports the first frame, after playDelaySeconds if positive; for example,
     * playDelayTime 3 posts the listener call 3000 ms later and keeps audio muted until then.
     * Every later call is treated as a reconnect success and resets retryCount.
     */
    @Override
    public void onFirstFrameDrew() {
        if (!firstFrameDrawn) {
            logger.d("play onFirstFrameDrew");
            // With no listener and no delay nothing is posted, and startDelayed is already false
            // from startInternal.
            if (playListener != null || playDelaySeconds > 0) {
                // startDelayed is also set in startInternal when playDelayTime is positive. It
                // mutes audio in onAudioDataReceived until this delayed runnable clears it, with or
                // without a listener.
                if (playDelaySeconds > 0) {
                    startDelayed = true;
                    logger.d("play delay start: " + playDelaySeconds);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logger.d("play delay finis");
                            startDelayed = false;
                            if (playListener != null) {
                                playListener.onFirstFrameDrew();
                            }
                        }
                    }, playDelaySeconds * 1000L);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (playListener != null) {
                                playListener.onFirstFrameDrew();
                            }
                        }
                    });
                }
            }
            firstFrameDrawn = true;
            if (statistic != null) {
                // The shared dateFormat gives millisecond timestamps.
                statistic.setFirstFrameDrewTime(dateFormat.format(new Date()));
            }
        } else {
            // reconnect success
            logger.d("play reconnect success, retry count = " + retryCount);
            // Resetting here gives the next run of errors its full five retries.
            retryCount = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.onPlayReconnectSuccess();
                    }
                }
            });
            if (statistic != null) {
                statistic.addPlayReconnectSuccessCount();
            }
        }
    }

    @Override
    public void onPlayError(int status, int errorFrom, int errorCode, String errorMessage) {
        logger.w(String.format(Locale.getDefault(), "[%8d] onPlayError. status:%d errorFrom:%d errorCode:%d errorMessage:%s",
                hashCode(), status, errorFrom, errorCode, errorMessage));

        // Recoverable errors are retried at most 5 times in a row: the first retry runs at once,
        // later ones after 3 s. retryCount returns to 0 only on a successful reconnect or the next
        // start, so a sixth consecutive error takes the failure branch.
        if (isRecoverableError(errorFrom, errorCode) && retryCount < 5) {
            // The counter is incremented before the comparison: the first error gives 1 and
            // restarts at once, errors 2 to 5 restart after 3 s. The runnables read retryCount
            // when they run, so logs and listeners see the latest count.
            if (++retryCount == 1) {
                // immediate call restart play
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        restartPlay();
                        logger.d("play reconnect start, retry count = " + retryCount);
                    }
                });
                // Only the first error of a retry run is stored as the reconnect error message.
                if (statistic != null) {
                    statistic.setPlayEndReconnectErrorMsg(dateFormat.format(new Date()) + "  status=" + status + ", errorFrom=" + errorFrom + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                }
            } else {
                // call restart play delay
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartPlay();
                        logger.d("play reconnect start, retry count = " + retryCount);
                    }
                },3000l);
            }
            // Posted after the restart, so on the first retry the listener hears
            // onPlayReconnectStart after restartPlay has already run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
                    }
                }
            });
            if (statistic != null) {
                statistic.addPlayReconnectCount();
            }
        } else {
            // reconnect fail: stopPlay clears the main-thread posts, so it runs before the error
            // is posted.
            stopPlay();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.onPlayError(status, errorFrom, errorCode, errorMessage);
                    }
                }
            });
            if (statistic != null) {
                if (statistic.isEndTimeEmpty()) {
                    final String endTime = dateFormat.format(new Date());
                    statistic.setPlayEndErrorMsg(endTime + "  status=" + status + ", errorFrom=" + errorFrom + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                    statistic.setEndTime(endTime);
                }
            }
        }
    }

    /**
     * Runs on the main thread and does nothing at all without a property listener, including the
     * size update for "resolution". Unknown names are ignored.
     */
    @Override
    public void onPlayPropertyChanged(String name, int arg1, int arg2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (propertyChangedListener != null) {
                    switch (name) {
                        case "quality":
                            propertyChangedListener.onQualityLevelChanged(arg1);
                            break;
                        case "fps":
                            propertyChangedListener.onFpsChanged(arg1);
                            break;
                        case "bitrate":
                            propertyChangedListener.onBitrateChanged(arg1);
                            break;
                        case "resolution":
                            // A resolution with a zero width or height is still passed to the
                            // listener, but the video size is left unchanged.
                            if (arg1 != 0 && arg2 != 0) {
                                onUpdateVideoSize(arg1, arg2);
                            }
                            propertyChangedListener.onResolutionLevelChanged(arg1, arg2);
                            break;
                        case "encodeType":
                            propertyChangedListener.onEncodeTypeChanged(arg1);
                            break;
                        case "maxIdr":
                            propertyChangedListener.onMaxIdrChanged(arg1);
                            break;
                    }
                }
            }
        });
    }

    /**
     * The message is delivered to the listener on the main thread.
     */
    @Override
    public void onRemoteMessage(int type, String command, int length, String message) {
        logger.dfIf(debugLogEnabled, "onRemoteMessage:%s", message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onRemoteMessage(message);
                }
            }
        });
    }

    @Override
    public void onScreenOrientationChanged(final boolean isPortrait) {
        logger.d("onScreenOrientationChanged: portrait " + isPortrait);
        // Stored before the enablePlay check, so setEnablePlay can apply the latest orientation
        // later.
        portrait = isPortrait;

        // 先检查 enablePlay
        if (!enablePlay) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listener exception is caught so the fragment still gets applyOrientation;
                // handled tells the fragment whether the listener already dealt with the change.
                boolean handled = false;
                try {
                    if (playListener != null) {
                        handled = playListener.onScreenOrientationChanged(isPortrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fragment != null) {
                    fragment.applyOrientation(isPortrait, capType, handled);
                }
            }
        });
    }

    @Override
    public void onUpdateAVDetail(final int videoBitrate, final int audioBitrate,
                                 final int videoFps, final int audioFps) {
        logger.dfIf(debugLogEnabled, "video received:%8d %8d", videoBitrate, audioBitrate);
        // Forwarded as is to the real-time listener on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (realTimeListener != null) {
                    realTimeListener.onUpdateAVDetail(videoBitrate, audioBitrate,
                            videoFps, audioFps);
                }
            }
        });
    }

    /**
     * The reported delay is the native frame delay plus the renderer's delay cut to an int: 20
     * plus 7.8 gives 27. The listener value is read when the post runs and the statistic value
     * now, so the two can differ.
     */
    @Override
    public void onUpdateFrameDelay(final int frameDelay) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (realTimeListener != null && videoPlayer != null) {
                    realTimeListener.onUpdateFrameDelay(frameDelay + (int)videoPlayer.getFrameDelay());
                }
            }
        });
        if (statistic != null && videoPlayer != null) {
            statistic.recordFrameDelay(frameDelay + (int)videoPlayer.getFrameDelay());
        }
    }

    /**
     * The network delay always goes out. The renderer's decode delay, rounded down, is added as
     * play detail type 1 only when it is non-zero.
     */
    @Override
    public void onUpdateNetworkDelay(final int networkDelay) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (realTimeListener != null) {
                    realTimeListener.onUpdateNetworkDelay(networkDelay);
                    if (videoPlayer != null && videoPlayer.getFrameDelay() != 0.0F) {
                        realTimeListener.onUpdatePlayDetail(1, (int) Math.floor(videoPlayer.getFrameDelay()), 0);
                    }
                }
            }
        });
        if (statistic != null) {
            statistic.recordDelay(networkDelay);
            if (videoPlayer != null && videoPlayer.getFrameDelay() != 0.0F) {
                statistic.recordVideoDecode((int) Math.floor(videoPlayer.getFrameDelay()));
            }
        }
    }

    /**
     * The statistics always get the reported size; the renderer and the view only get a size that
     * differs from videoSize. Starting from 720x1280, a 1080x1920 report updates both, and a
     * repeated 1080x1920 returns early.
     */
    @Override
    public void onUpdateVideoSize(int width, int height) {
        if (statistic != null) {
            statistic.setVideoResolution(width + "x" + height);
        }
        if (width == videoSize.x && height == videoSize.y) {
            return;
        }
        videoSize.set(width, height);
        if (videoPlayer != null) {
            videoPlayer.setVideoSize(width, height);
        }
        // The post reads the shared videoSize when it runs, so a later size that arrives before
        // the post runs wins.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.setSize(videoSize);
                } else if (playerView != null) {
                    playerView.setVideoSize(videoSize);
                }
            }
        });
    }

    /**
     * Packets are checked in a fixed order: dropped when there is no renderer, buffered during a
     * renderer switch, and the first packet that passes posts onPlayReady. The renderer gets
     * decodeConfig once, just before its first feed, and packets that arrive before it is ready
     * are dropped but still counted.
     */
    @Override
    public void onVideoDataReceived(byte[] data, int tag) {
        if (videoPlayer == null) {
            return;
        }
        if (!surfaceReady) {
            // Only tag-0 packets are kept, newest first; header and key packets that arrive during
            // a switch are dropped.
            if (tag == 0) {
                pendingFrameData = data;
            }
            return;
        }
        if (!playReady) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.onPlayReady(portrait);
                    }
                }
            });
            playReady = true;
            if (statistic != null) {
                statistic.setFirstFrameReceivedTime(dateFormat.format(new Date()));
            }
        }

        if (videoPlayer.isReady()) {
            if (!decodeConfigSent) {
                videoPlayer.configure(decodeConfig);
                decodeConfigSent = true;
            }
            videoPlayer.feed(data, 0, data.length, tag);
        }

        if (statistic != null) {
            statistic.recordVideoFrame(tag, data.length);
        }
    }

    /**
     * Returns -1 while stopped; otherwise it returns the native result.
     */
    @Override
    public int sendData(int type, int subType, byte[] data, int offset, int length, int extra) {
        if (!playing) {
            return -1;
        }
        return nativePlayer.sendData(type, subType, data, offset, length, extra);
    }

    @Override
    public int sendData(int type, int subType, ByteBuffer data, int offset, int length) {
        if (!playing) {
            return -1;
        }
        return nativePlayer.sendData(type, subType, data, offset, length);
    }

    /**
     * Back presses and null events stay on the device and return false. Other codes go through
     * KeyCodeMapper, and a code of -1 means there is no mapping, so nothing is sent.
     */
    @Override
    public boolean sendKeyEvent(final boolean down, int keyCode, KeyEvent event) {
        if (!playing) {
            return false;
        }
        // 以下按键为系统键盘按键，不需要传递给云主机
        if (keyCode == KeyEvent.KEYCODE_BACK || event == null) {
            return false;
        }
        final int code = KeyCodeMapper.map(keyCode);
        if (code != -1) {
            // Sends 1 for key down and 0 for key up, together with the event's meta state.
            return nativePlayer.sendKeyCode(down ? 1 : 0, code,
                    event.getMetaState());
        }
        return false;
    }

    @Override
    public boolean sendPadKey(PadKey padKey) {
        if (padKey != null && playing) {
            int keyValue = padKey.value();
            // A single press is sent as a down event immediately followed by an up event.
            nativePlayer.sendKeyEvent(1, keyValue);
            nativePlayer.sendKeyEvent(0, keyValue);
            return true;
        }
        return false;
    }

    /**
     * Ignored while stopped or when the value is not positive; the value is not stored, so a call
     * made before start has no effect.
     */
    @Override
    public void setBitrate(int bitrate) {
        if (!playing) {
            return;
        }
        if (bitrate <= 0) {
            return;
        }
        nativePlayer.setProperty("bitrate", bitrate);
    }

    /**
     * The flag is stored even while stopped. While playing, the orientation is reapplied at once
     * on the calling thread with the stored portrait value, whether play is being enabled or
     * disabled.
     */
    @Override
    public void setEnablePlay(boolean enablePlay) {
        logger.d("setEnablePlay:" + enablePlay);
        this.enablePlay = enablePlay;

        if (!playing) {
            return;
        }

        boolean handled = false;
        try {
            if (playListener != null) {
                handled = playListener.onScreenOrientationChanged(portrait);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            fragment.applyOrientation(portrait, capType, handled);
        }
    }

    /**
     * Same rules as setBitrate: ignored while stopped or when the value is not positive.
     */
    @Override
    public void setFps(int fps) {
        if (!playing) {
            return;
        }
        if (fps <= 0) {
            return;
        }
        nativePlayer.setProperty("fps", fps);
    }

    @Override
    public void setGrayMode(boolean grayMode) {
        if (fragment != null) {
            fragment.setFullScreen(grayMode);
        } else if (playerView != null) {
            playerView.setGrayMode(grayMode);
        }
    }

    @Override
    public void setPlayListener(PlayCallback.PlayListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public void setPlayPropertyChangedListener(PlayCallback.PlayPropertyChangedListener propertyChangedListener) {
        this.propertyChangedListener = propertyChangedListener;
    }

    @Override
    public void setPlayRealTimeListener(PlayCallback.PlayRealTimeListener realTimeListener) {
        this.realTimeListener = realTimeListener;
    }

    /**
     * Any other object type is ignored.
     */
    @Override
    public void setPlayRender(Object render) {
        if (render instanceof PlayFragment) {
            bindFragment((PlayFragment) render);
        } else if (render instanceof SWPlayerView) {
            bindPlayerView((SWPlayerView) render);
        }
    }

    @Override
    public void setQuality(int quality) {
        if (!playing) {
            return;
        }
        // Only levels 1 to 4 inclusive are sent; for example 0 or 5 is dropped without notice.
        if (quality > 4 || quality < 1) {
            return;
        }
        nativePlayer.setProperty("quality", quality);
    }

    @Override
    public void setResolution(int resolution) {
        if (!playing) {
            return;
        }
        if (resolution > 4 || resolution < 1) {
            return;
        }
        nativePlayer.setProperty("resolution", resolution);
    }

    @Override
    public boolean startPlay(String packageName, String padList, SWPlayProperty playProperty) {
        return startInternal(packageName, padList, null, playProperty);
    }

    /**
     * The view listeners are detached and the renderer and audio released even when not playing;
     * the statistics, the native stop and the stream pause run only while playing.
     */
    @Override
    public void stopPlay() {
        logger.df("[%8d] stopPlay %b", hashCode(), playing);
        if (fragment != null) {
            fragment.setListener(null);
        } else if (playerView != null) {
            playerView.setPlayerViewEvents(null);
        }
        releaseVideoPlayer();

        if (!playing) {
            return;
        }
        playing = false;
        if (statistic != null) {
            if (statistic.isEndTimeEmpty()) {
                if (videoPlayer != null) {
                    RenderStats stats = videoPlayer.getStats();
                    statistic.setFirstFrameReceivedTime(stats.getFirstFrameReceivedTime());
                    statistic.setEndTime(stats.getEndTime());
                    statistic.setFirstFrameDrewTime(stats.getFirstFrameDrewTime());
                }
                statistic.setEndTime(dateFormat.format(new Date()));
            }
        }
        // Removes every pending post on mainHandler, including delayed restarts, connection
        // retries, the delayed first-frame call and queued listener callbacks.
        mainHandler.removeCallbacksAndMessages(null);
        nativePlayer.stop();
        if (rtmpConnection != null) {
            rtmpConnection.setListener(null);
            rtmpConnection.pause();
        }
        // The released renderer is dropped once no more data can reach it, so the next start
        // builds and configures a new one.
        videoPlayer = null;
        decodeConfigSent = false;
    }

    /**
     * Packs activity, data and extras into one JSON string for the native start. If none of them
     * is present, the plain start is used. A JSON error is logged, and whatever was built up to
     * that point is still used.
     */
    @Override
    public boolean startPlay(String packageName, String padList, String activityName, String appData,
                             Map<String, String> extras, SWPlayProperty playProperty) {
        JSONObject jsonObject = new JSONObject();
        boolean hasExtras = false;
        try {
            if (!TextUtils.isEmpty(activityName)) {
                jsonObject.put("activity", activityName);
                hasExtras = true;
            }
            if (!TextUtils.isEmpty(appData)) {
                jsonObject.put("data", appData);
                hasExtras = true;
            }

            if (extras != null && !extras.isEmpty()) {
                // The extras map becomes a nested JSON object under "extras".
                JSONObject jsonExtras = new JSONObject(extras);
                jsonObject.put("extras", jsonExtras);
                hasExtras = true;
            }
        } catch (Exception e) {
            logger.w("parse app data failed " + e.getMessage());
        }
        if (hasExtras) {
            return startInternal(packageName, padList, jsonObject.toString(), playProperty);
        } else {
            return startPlay(packageName, padList, playProperty);
        }
    }

    /**
     * The fragment gets the current videoSize before any frames arrive, and its frame, surface and
     * first-frame callbacks are routed back into this engine.
     */
    private void bindFragment(PlayFragment fragment) {
        this.fragment = fragment;
        fragment.setSize(videoSize);
        this.fragment.setPlaybackCallbacks(this, touchListener);
        this.fragment.setListener(new PlayFragment.FrameListener() {
            @Override
            public void onFrameTexture(SurfaceTexture surfaceTexture) {
                SWPlayEngine1.this.onFrameTexture(surfaceTexture);
            }

            @Override
            public void onSurfaceReady() {
                SWPlayEngine1.this.onSurfaceReady();
            }

            @Override
            public void onFirstFrameDrew() {
                SWPlayEngine1.this.onFirstFrameDrew();
            }
        });
        fragment.setPlaybackCallbacks(this, touchListener);
    }

    /**
     * For a view, the first frame is detected from the first frame texture using the view's own
     * flag, which restartPlay clears so the next texture counts again.
     */
    private void bindPlayerView(SWPlayerView playerView) {
        this.playerView = playerView;
        playerView.setVideoSize(videoSize);
        this.playerView.createPlayerView(new SWPlayerView.PlayerViewCallback() {
            @Override
            public void onFrameTexture(SurfaceTexture surfaceTexture) {
                if (!SWPlayEngine1.this.playerView.isFirstFrameDrew()) {
                    SWPlayEngine1.this.onFirstFrameDrew();
                    SWPlayEngine1.this.playerView.setFirstFrameDrew(true);
                }
                SWPlayEngine1.this.onFrameTexture(surfaceTexture);
            }

            @Override
            public void onSurfaceReady(SurfaceTexture surfaceTexture) {
                SWPlayEngine1.this.onSurfaceReady();
            }
        });
        playerView.setPlayEventHandler(this, touchListener);
        // Called directly because the view's surface may already exist; if getSurface returns
        // null, no renderer is made until the view reports onSurfaceReady.
        onSurfaceReady();
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyEventsEnabled) {
            sendKeyEvent(true, keyCode, event);
        }
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (keyEventsEnabled) {
            sendKeyEvent(false, keyCode, event);
        }
    }

    @Override
    public void onFrameTexture(SurfaceTexture surfaceTexture) {
        if (videoPlayer != null) {
            videoPlayer.updateTexture(surfaceTexture);
        }
    }

    /**
     * A missing "decode" entry leaves decodeConfig from an earlier start in place.
     */
    private void parseDecodeConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            logger.d("decode is null");
            return;
        }

        decodeConfig = jsonObject.optJSONObject("video");
    }

    /**
     * Pattern with millisecond precision, used for every timestamp written to the statistics.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    /**
     * Refuses when already playing or when packageName, padList or playProperty is null. padList must be a
     * JSON object: sessionId, playDelayTime and decode are read from it, and a parse failure
     * returns false. playing becomes true only if the native start succeeds.
     */
    private boolean startInternal(String packageName, String padList, String data, SWPlayProperty playProperty) {
        if (playing) {
            return false;
        }
        if (padList == null || packageName == null || playProperty == null) {
            return false;
        }
        if (statisticEnabled) {
            // A new statistic is created on each start; when statistics are disabled, the object
            // from an earlier start stays in place and keeps receiving data.
            statistic = new PlayStatisticV2();
            statistic.setStartTime(dateFormat.format(new Date()));
            statistic.setPlayPackageName(packageName);
            statistic.parseSessionInfo(padList);
        }
        this.packageName = packageName;
        this.padList = padList;
        this.playProperty = playProperty;
        // Each start gets the full five retries.
        retryCount = 0;
        try {
            // A parse failure returns false after the fields above and the statistic are already
            // set, and before anything is started.
            JSONObject padListObject = new JSONObject(padList);
            sessionId = padListObject.optString("sessionId");
            playDelaySeconds = padListObject.optInt("playDelayTime");
            // Set before any frame arrives, so audio is muted from the start of the session.
            startDelayed = playDelaySeconds > 0;
            parseDecodeConfig(padListObject.optJSONObject("decode"));
        } catch (Exception e) {
            logger.e("sessionId not found in padList");
            return false;
        }
        // The stream connection starts before the native player; it needs sessionId, which was
        // parsed above.
        connectRtmp();
        boolean result;
        if (TextUtils.isEmpty(data)) {
            result = nativePlayer.start(padList, packageName, playProperty);
        } else {
            result = nativePlayer.start(padList, packageName, data, playProperty);
        }
        if (result) {
            playing = true;
        } else if (rtmpConnection != null) {
            // stopPlay leaves the connection alone while not playing, so the one started above
            // stops here.
            rtmpConnection.setListener(null);
            rtmpConnection.pause();
        }
        logger.df("[%8d] startPlay", hashCode());
        return result;
    }

    /**
     * Fixed stereo, 44.1 kHz, 64 kbit/s ADTS AAC-LC. The two bytes in csd-0 are passed to the
     * decoder as codec-specific data.
     */
    private MediaFormat createAacFormat() throws Exception {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        ByteBuffer bb = ByteBuffer.wrap(new byte[]{
                18, 16
        });
        format.setByteBuffer("csd-0", bb);
        return format;
    }

    /**
     * The renderer is released but the field is kept; stopPlay sets it to null only while playing.
     * Audio is stopped even when the renderer release throws.
     */
    private void releaseVideoPlayer() {
        try {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        } catch (Exception e) {
            logger.w("release failed " + e.getMessage());
        }
        stopAudioPlayer();
    }

    private void stopAudioPlayer() {
        // The player is set to null in finally even when stop throws, so the next played audio
        // packet creates a new one.
        synchronized (audioLock) {
            try {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
            } catch (Exception e) {
                logger.w("mAudioPlayer.stop() error happened.", e);
            } finally {
                audioPlayer = null;
            }
        }
    }

    private final Object audioLock = new Object();

    /**
     * Does nothing once stopped. Otherwise it replaces the native player with a fresh one started
     * from the stored padList, package and property, ignoring the start result. It then clears the
     * view's first-frame flag so the next drawn frame reports onFirstFrameDrew again, which counts
     * as a reconnect success.
     */
    private void restartPlay() {
        if (!playing) {
            return;
        }
        nativePlayer.stop();
        nativePlayer = new NativePlayer();
        nativePlayer.setListener(this);
        nativePlayer.start(padList, packageName, playProperty);

        logger.d(String.format(Locale.getDefault(), "[%8d] startPlay (restart)", hashCode()));
        if (fragment != null) {
            fragment.setFirstFrameDrew(false);
        } else if (playerView != null) {
            playerView.setFirstFrameDrew(false);
        }
    }

    /**
     * Detaches and pauses any previous connection, then asks the factory for one based on padList;
     * a null result means this session has no stream and only the native player runs.
     */
    private void connectRtmp() {
        if (rtmpConnection != null) {
            rtmpConnection.setListener(null);
            rtmpConnection.pause();
        }
        rtmpConnection = PlayerFactory.create(padList);
        if (rtmpConnection == null) {
            return;
        }
        logger.d("RTMP CONNECT");
        rtmpConnection.setSessionId(sessionId);
        rtmpConnection.setListener(this);
        rtmpConnection.play();
    }

    /**
     * Errors from source 0 or 2 are recoverable. The 6 that onResult reports after it runs out of
     * retries is not, so playback stops.
     */
    private boolean isRecoverableError(int errorFrom, int errorCode) {
        return errorFrom == 0 || errorFrom == 2;
    }

    @Override
    public void onPrepared() {
        connectRetries = 0L;
        logger.d("onPlayConnected");
    }

    /**
     * Type 1 is audio; type 2 is video, whose flag is used as the frame tag. Any other type is
     * only logged.
     */
    @Override
    public void onData(int type, byte[] data, int flag) {
        switch (type) {
            case 1:
                onAudioDataReceived(data);
                break;
            case 2:
                onVideoDataReceived(data, flag);
                break;
            default:
                logger.e("????");
                break;
        }
    }

    @Override
    public void onResult(final boolean success, Exception error) {
        // A result that arrives after stopPlay is ignored. While playing, every result, whatever
        // success says, schedules the check below.
        if (!playing) {
            logger.d("seemly stopped by user");
            return;
        }
        // Connection loss is retried after 2 s, up to 10 times (connectRetries 0 to 9). The
        // eleventh loss is reported as errorFrom 6, which isRecoverableError rejects, so playback
        // stops. onPrepared resets the counter.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    // Postfix increment: the old value is compared, so counts 0 to 9 reconnect and
                    // the eleventh call reports the error.
                    if (connectRetries++ < 10) {
                        connectRtmp();
                    } else {
                        onPlayError(1, 6, -1, error == null ? null : error.getMessage());
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onVideoSize(int videoWidth, int videoHeight) {
        onUpdateVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void sendBackKeyEvent() {
        if (!playing) {
            return;
        }
        // A down event immediately followed by an up event for the back key.
        nativePlayer.sendKeyEvent(1, PadKey.BACK.value());
        nativePlayer.sendKeyEvent(0, PadKey.BACK.value());
    }

    @Override
    public void sendHomeKeyEvent() {
        if (!playing) {
            return;
        }
        // A down event immediately followed by an up event for the home key.
        nativePlayer.sendKeyEvent(1, PadKey.HOME.value());
        nativePlayer.sendKeyEvent(0, PadKey.HOME.value());
    }

    @Override
    public void sendMenuKeyEvent() {
        if (!playing) {
            return;
        }
        // A down event immediately followed by an up event for the menu key.
        nativePlayer.sendKeyEvent(1, PadKey.MENU.value());
        nativePlayer.sendKeyEvent(0, PadKey.MENU.value());
    }

    @Override
    public int sendMessage(String messageName, String text) {
        // Returns -1 while stopped; otherwise it returns the native result.
        if (!playing) {
            return -1;
        }
        logger.d("sendMessage:" + text);
        return nativePlayer.sendMessage(messageName, text);
    }

    /**
     * Player state changes from the stream connection are ignored.
     */
    @Override
    public void onPlayStateChanged(int state) {}

}
