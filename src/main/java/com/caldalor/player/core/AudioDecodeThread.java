/*
 * Decodes AAC frames to PCM on its own thread. Callers push encoded frames into a bounded queue
 * through enqueue. run polls that queue, copies each frame into a MediaCodec input buffer, then
 * takes at most one decoded output buffer and hands it to the OutputSink. The codec is created
 * when run begins, used only by run and the methods it calls, and released in its finally block.
 * stopDecode sets the stop flag, empties the queue and interrupts the thread. An
 * IllegalStateException from the codec leads to restartCodec, which pauses a second and then
 * rebuilds the codec.
 */
package com.caldalor.player.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDecodeThread extends Thread {
  /**
   * Holds at most 25 frames. When the queue is full, offer in enqueue fails and that frame is
   * lost.
   */
  @NonNull
  private final LinkedBlockingQueue<byte[]> inputQueue = new LinkedBlockingQueue<>(25);
  private static final SWLog log = SWLog.getLogger("AudioDecodeThread");
  /**
   * The buffer goes back to the codec as soon as this call returns, so the sink must copy what it
   * needs before then.
   */
  public interface OutputSink {
    void onOutputBuffer(ByteBuffer buffer, final MediaCodec.BufferInfo bufferInfo);
  }

  private OutputSink sink;

  private final AtomicBoolean stopped = new AtomicBoolean(false);
  private final MediaFormat format;
  private MediaCodec codec;
  /**
   * Reused for every output dequeue: dequeueOutput fills it and deliverOutput passes the same
   * object to the sink.
   */
  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  /**
   * Sets the drop pacing in enqueue. It resets to 1 whenever the queue is short, and a frame is
   * dropped when it reaches 0.
   */
  private long skipCounter = 1;
  private int totalFrames;
  private int droppedFrames;

  private static class OutputBuffer {
    final int index;
    final ByteBuffer buffer;

    private OutputBuffer(ByteBuffer buffer, int index) {
      this.buffer = buffer;
      this.index = index;
    }
  }

  AudioDecodeThread(MediaFormat format) {
    this.format = format;
  }

  public void setSink(OutputSink sink) {
    this.sink = sink;
  }

  @SuppressLint("DefaultLocale")
  String getStats() {
    // The ratio is skipped when nothing was dropped. For example, 200 total and 10 dropped prints
    // "total:200 drop:10 0.05".
    return String.format("total:%d drop:%d %.2f",
        totalFrames, droppedFrames, droppedFrames == 0 ? 0 : droppedFrames * 1.0f / totalFrames);
  }

  @SuppressLint("DefaultLocale")
  private void logWithTid(String message, Object... args) {
    // Moves the caller's arguments two slots right so the prefix's %x and %d take the object hash
    // and the thread id. The message's own specifiers then line up with args in order.
    Object[] argsExtra = new Object[args.length + 2];
    System.arraycopy(args, 0, argsExtra, 2, args.length);
    argsExtra[0] = hashCode();
    argsExtra[1] = Thread.currentThread().getId();
    log.d(String.format(Locale.getDefault(), "[%x] tid:%d "+message, argsExtra));
  }

  void stopDecode() {
    log.d("stopDecode");
    stopped.set(true);
    // Frames already queued are never decoded. The interrupt wakes a blocked poll or restart pause
    // so that the loop sees the flag.
    inputQueue.clear();
    interrupt();
  }

  @Override
  public void run() {
    log.d("decoder thread "+ this.getName()+" begin");
    try {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    } catch (Exception e) {
      log.w("failed to set thread priority "+e.getMessage());
    }

    createCodec();
    try {
      decodeLoop();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      releaseCodec();
    }
    log.d("decoder thread "+ this.getName()+" end");
  }

  /**
   * Frames shorter than 7 bytes are ignored and not counted. While more than two frames wait,
   * skipCounter steps mod 10. Starting from 1, it reaches 0 on the ninth such call, and that frame
   * is dropped. After that, one frame in ten is dropped while the backlog lasts.
   */
  void enqueue(byte[] data) {
    if (data == null) {
      return;
    }
    if (data.length < 7) {
      return;
    }
    if (inputQueue.size() > 2) {
      skipCounter = (skipCounter + 1) % 10;
    } else {
      skipCounter = 1;
    }
    ++totalFrames;
    if (skipCounter == 0) {
      ++droppedFrames;
      return;
    }
    if (!inputQueue.offer(data)) {
      log.d("enqueue failed");
    }

  }

  private OutputBuffer dequeueOutput(int millis) {
    while (true) {
      // Waits up to millis for output. Format-change and buffer-change statuses are logged and the
      // codec is asked again, so only a usable buffer or a timeout ends the call.
      int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, TimeUnit.MILLISECONDS.toMicros(millis));
      if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        return null;
      } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        MediaFormat newFormat = codec.getOutputFormat();
        log.d( "Decoder format changed: " + newFormat.toString());
      } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        log.d( "Decoder output buffers changed");
      } else {
          ByteBuffer buf ;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buf = codec.getOutputBuffer(decoderStatus);
          } else {
            buf = codec.getOutputBuffers()[decoderStatus];
          }
          if (buf != null) {
            return new OutputBuffer(buf, decoderStatus);
          }
      }
    }
  }

  private void releaseCodec() {
    if (codec != null) {
      try {
        codec.stop();
      } catch (Exception e) {
        e.printStackTrace();
      }
      codec.release();
      log.d("audioDecoder "+codec+" released");
      codec = null;
    }
  }

  private void restartCodec() {
    try {
      sleep(1000);
    } catch (InterruptedException e) {

    }
    if (codec != null) {
      codec.release();
    }
    createCodec();
    try {
      codec.configure(format, null, null, 0);
      codec.start();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  private void decodeLoop() {
    logWithTid("enter");
    // The first poll waits up to 300000 ms (five minutes) for the stream to begin. After any poll
    // that is not interrupted, the wait drops to 5 ms.
    long pollTimeoutMillis = 300000;
    while (!stopped.get()) {
      byte[] input = null;
      try {
        input = inputQueue.poll(pollTimeoutMillis, TimeUnit.MILLISECONDS);
        pollTimeoutMillis = 5;
      } catch (InterruptedException e) {
        log.d("take() interrupted");
      }

      // An interrupt from stopDecode leaves input null, so the flag must be checked before the
      // null test.
      if (stopped.get()) {
        break;
      }
      if (input == null) {
        continue;
      }
      int decoderStatus = dequeueInputIndex();
      if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        continue;
      } else if (decoderStatus == CODEC_RESTART_NEEDED) {
        restartCodec();
        // After a restart, the index is asked for once more. If it is still negative, the frame is
        // discarded.
        decoderStatus = dequeueInputIndex();
      }
      if (decoderStatus < 0) {
        continue;
      }
      try {
        ByteBuffer buf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          buf = codec.getInputBuffer(decoderStatus);
        } else {
          buf = codec.getInputBuffers()[decoderStatus];
        }
        ((Buffer) buf).clear();
        // Clearing first makes the write start at offset 0, matching the offset given to
        // queueInputBuffer. Presentation time and flags are both 0.
        buf.put(input);
        codec.queueInputBuffer(decoderStatus, 0, input.length, 0, 0);
      } catch (IllegalStateException e) {
        restartCodec();
      } catch (Exception e) {
        e.printStackTrace();
        log.e("why???");
      }
      try {
        // Takes at most one output buffer per input frame, waiting 5 ms. The sink runs before the
        // buffer is released back to the codec.
        OutputBuffer outputBuffer = dequeueOutput(5);
        if (outputBuffer != null) {
          deliverOutput(outputBuffer.buffer, bufferInfo);
          codec.releaseOutputBuffer(outputBuffer.index, false);
        }
      } catch (IllegalStateException e) {
        restartCodec();
      }
    }
  }

  // returned by dequeueInputIndex when the codec is in a bad state and needs a restart
  private static final int CODEC_RESTART_NEEDED = -2;
  /**
   * Waits up to 500000 microseconds (half a second) for a free input buffer and returns its index,
   * or INFO_TRY_AGAIN_LATER on timeout.
   */
  private int dequeueInputIndex() {
    try {
      return codec.dequeueInputBuffer(500000);
    } catch (IllegalStateException e) {
      log.d("dequeueInputBuffer failed "+e.getMessage());
      return CODEC_RESTART_NEEDED;
    }
  }

  private void deliverOutput(@NonNull ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
    try {
      if (sink != null) {
        sink.onOutputBuffer(buffer, bufferInfo);
      }
    } catch (Exception e) {
      log.d("sink failed "+e.getMessage());
    }
  }

  private void createCodec() {
    try {
      // Creates an AAC decoder configured with the format given at construction, with no surface,
      // no crypto and flags 0. Any failure is printed, not rethrown.
      codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
      codec.configure(format, null, null, 0);

      codec.start();
      log.d("audioDecoder "+codec+" created");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
