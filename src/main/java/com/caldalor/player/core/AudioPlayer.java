/*
 * Plays an AAC stream on an AudioTrack. initTrack builds a 44.1 kHz stereo 16-bit streaming track.
 * start plays it and launches an AudioDecodeThread whose AudioTrackSink writes each decoded PCM
 * buffer to the track, and feed passes encoded frames to that thread. Without initTrack first,
 * start has no track to play and the sink is given null. stop ends the decode thread, releases the
 * track and marks the player released, after which start, stop and feed throw
 * IllegalStateException.
 */
package com.caldalor.player.core;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

public final class AudioPlayer {
  private final static SWLog logger = SWLog.getLogger("AudioPlayer");
  public final static boolean logEnabled = SWPlayEngine.DEBUG_LOG;
  private final MediaFormat format;
  private AudioTrack audioTrack;
  private AudioDecodeThread decodeThread;
  private boolean released = false;
  // -1 means no specific audio session is requested
  private int sessionId = -1;

  /**
   * Copies each decoded buffer into a reusable byte array and writes it to the track.
   */
  static class AudioTrackSink implements AudioDecodeThread.OutputSink {
    private final AudioTrack track;
    private byte[] buffer;

    AudioTrackSink(AudioTrack track) {
      this.track = track;
    }

    private byte[] ensureBuffer(int size) {
      // The array only grows: it is replaced when a larger size arrives. Sizes 4096 then 2048 both
      // use the 4096-byte array.
      if (buffer == null || buffer.length < size) {
        buffer = new byte[size];
      }
      return buffer;
    }

    @Override
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
      byte[] data = ensureBuffer(bufferInfo.size);
      // Reads bufferInfo.size bytes from the buffer's current position. A short write is logged,
      // but the rest is not retried.
      buffer.get(data, 0, bufferInfo.size);
      int written = track.write(data, 0, bufferInfo.size);
      if (written != bufferInfo.size) {
        logger.w("write:"+bufferInfo.size+" written:"+written);
      }
    }
  }

  AudioPlayer(MediaFormat aacFormat) {
    format = aacFormat;
  }

  /**
   * Describes the stream the decoder expects: ADTS-framed AAC LC, 2 channels at 44100 Hz and 64000
   * bit/s, with codec-specific data in csd-0.
   */
  public static MediaFormat createAacFormat() {
    MediaFormat mediaFormat = new MediaFormat();
    // MIMETYPE_AUDIO_AAC is also the type the decoder is created with. The 44100 Hz
    // stereo settings match createAudioTrack.
    mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
    mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
    mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,64000);
    // 支持ADTS格式
    mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS,1);
    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    mediaFormat.setByteBuffer("csd-0",ByteBuffer.wrap(new byte[]{(byte)0x12,(byte)0x10}));
    return mediaFormat;
  }

  void initTrack() throws IllegalStateException {
    audioTrack = createAudioTrack(sessionId);
  }

  public void start() {
    if (released) {
      throw new IllegalStateException("audio player is already released");
    }
    // stopDecode signals the previous thread but does not wait for it. It may still finish a
    // buffer while the new thread starts.
    if (decodeThread != null) {
      decodeThread.stopDecode();
    }
    logWithTid("start enter");
    if (audioTrack != null) {
      audioTrack.play();
    }
    decodeThread = new AudioDecodeThread(format);
    decodeThread.setSink(new AudioTrackSink(audioTrack));
    decodeThread.start();

    logWithTid("start exit");
  }

  public synchronized void stop() {
    logWithTid("stop enter");
    if (released) {
      throw new IllegalStateException("audio player is already released");
    }
    // released is set in finally, so the player counts as released even if releasing the track
    // throws.
    try {
      if (decodeThread != null) {
        decodeThread.stopDecode();
        logger.dfIf(logEnabled, "dump:%s", decodeThread.getStats());
        decodeThread = null;
      }
      if (audioTrack != null) {
        audioTrack.release();
        logger.d("audioTrack "+audioTrack+" released");
      }
    } finally {
      released = true;
    }
    logWithTid("stop exit");
   }

  /**
   * Builds a 44100 Hz stereo 16-bit PCM streaming track sized by getMinBufferSize. From API 23 it
   * uses the builders with music content type, adding the low-latency flag from API 24 and
   * low-latency performance mode from API 26. Older releases use the STREAM_MUSIC constructors. A
   * sessionId other than -1 is passed to the builder or the seven-argument constructor.
   */
  @SuppressWarnings("deprecation")
  static AudioTrack createAudioTrack(int sessionId) throws IllegalStateException {

    int sampleRateInHz = 44100;
    int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

    AudioTrack ret;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      AudioAttributes.Builder builder = new AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
      }
      AudioFormat.Builder audioFormatBuilder = new AudioFormat.Builder()
          .setSampleRate(sampleRateInHz)
          .setEncoding(audioFormat)
          .setChannelMask(channelConfig);
      AudioTrack.Builder trackBuilder = new AudioTrack.Builder()
          .setAudioAttributes(builder.build())
          .setAudioFormat(audioFormatBuilder.build())
          .setTransferMode(AudioTrack.MODE_STREAM)
          .setBufferSizeInBytes(bufferSize);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        trackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
      }
      if (sessionId != -1) {
        trackBuilder.setSessionId(sessionId);
      }
      ret = trackBuilder.build();
    } else {
      if (sessionId == -1) {
        ret = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRateInHz,
            channelConfig,
            audioFormat,
            bufferSize,
            AudioTrack.MODE_STREAM);
      } else {
        ret = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRateInHz,
            channelConfig,
            audioFormat,
            bufferSize,
            AudioTrack.MODE_STREAM,
            sessionId);
      }
    }
    logger.d("audioTrack "+ret+" created");
    return ret;
  }

  public void feed(byte[] buf) {
    if (released) {
      throw new IllegalStateException("audio player is already released");
    }
    // Frames fed while no decode thread exists are ignored. The field is read once, because stop
    // may clear it from another thread.
    AudioDecodeThread thread = decodeThread;
    if (thread != null) {
      thread.enqueue(buf);
    }
  }

  @SuppressLint("DefaultLocale")
  private void logWithTid(String message, Object... args) {
    // Places the object hash and thread id first, then the caller's arguments, so they fill the
    // "[%x] tid:%d" prefix.
    Object[] argsExtra = new Object[args.length + 2];
    System.arraycopy(args, 0, argsExtra, 2, args.length);
    argsExtra[0] = hashCode();
    argsExtra[1] = Thread.currentThread().getId();
    logger.df("[%x] tid:%d "+message, argsExtra);
  }

}
