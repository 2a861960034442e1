/*
 * Measures network delay against a delay server over TCP and reports it through a player listener.
 * start() runs a monitor thread that, until stop(), keeps one send worker and one receive worker
 * running. The send worker connects, handshakes, then writes each value given to enqueue()
 * together with a timestamp. The receive worker reads the echoed messages, adds up upstream and
 * downstream samples, and reports their averages about once a second. The workers share the
 * socket, streams, buffers, flags and sums through fields, and only the queue is guarded by the
 * lock. The handshake encodes sessionId, so setSessionId must come before the send worker
 * connects.
 */
package com.caldalor.player.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NetDelayClient {
  private static final SWLog log = SWLog.getLogger("NetDelay");
  /**
   * Values waiting for the send worker, taken first in, first out.
   */
  private LinkedList<Integer> pendingQueue = new LinkedList<Integer>();
  private Lock lock = new ReentrantLock();
  private Socket socket = null;
  private OutputStream outputStream = null;
  private InputStream inputStream = null;
  private String sessionId;
  private BasePlayer.PlayerListener listener;
  /**
   * Read in the loops of all three threads, so a write in stop() is seen by each of them.
   */
  private volatile boolean stopped = false;
  /**
   * Reused for every outgoing message, which is written from offset 0 each time.
   */
  private byte[] sendBuffer = new byte[1024];
  private byte[] recvBuffer = new byte[1024];
  private String host;
  private int port;

  private int upDelay = 0, downDelay = 0;
  private int upDelaySum = 0;
  /**
   * A long, because it adds up millisecond differences taken from long timestamps.
   */
  private long downDelaySum = 0;
  private int upSamples = 0, downSamples = 0;

  NetDelayClient(String host, int port) {
    this.host = host;
    this.port = port;
    stopped = false;
  }

  // Sends type 1 with the length-prefixed session id and timestamp; a reply of type 3 means success.
  private int handshake() {
    try {
      outputStream = socket.getOutputStream();
      // Handshake layout: type byte 1, a 4-byte id length, the id bytes, a 4-byte time length (8),
      // then the 8-byte send time.
      int pos = 0;
      sendBuffer[pos++] = 1;
      byte[] sessionIdBytes = sessionId.getBytes();
      byte[] intBuff = intToBytes(sessionIdBytes.length);
      System.arraycopy(intBuff, 0, sendBuffer, pos, intBuff.length);
      pos += intBuff.length;
      System.arraycopy(sessionIdBytes, 0, sendBuffer, pos, sessionIdBytes.length);
      pos += sessionIdBytes.length;
      long sendTime = System.currentTimeMillis();
      byte[] sendTimeBytes = longToBytes(sendTime);
      intBuff = intToBytes(sendTimeBytes.length);
      System.arraycopy(intBuff, 0, sendBuffer, pos, 4);
      pos += 4;
      System.arraycopy(sendTimeBytes, 0, sendBuffer, pos, sendTimeBytes.length);
      pos += sendTimeBytes.length;

      if (outputStream != null) {
        outputStream.write(sendBuffer, 0, pos);
        outputStream.flush();
      }

      inputStream = socket.getInputStream();
      if (inputStream != null) {
        // A single read fills recvBuffer, and the reply is parsed from whatever that read
        // returned.
        inputStream.read(recvBuffer);
      }

      if (recvBuffer[0] == 3) {
        byte[] lengthBuffer = new byte[1024];
        System.arraycopy(recvBuffer, 1, lengthBuffer, 0, 4);
        int versionLength = bytesToInt(lengthBuffer);
        // Leaves room for the type byte and both length fields. With 1024 bytes the largest
        // accepted versionLength is 1015, and the time-length check then rejects it.
        if (versionLength < 0 || versionLength > recvBuffer.length - (1 + 4 + 4)) {
          return 0;
        }

        byte[] versionBuffer = new byte[versionLength];
        System.arraycopy(recvBuffer, 1 + 4, versionBuffer, 0, versionLength);

        byte[] timeLengthBuffer = new byte[4];
        System.arraycopy(recvBuffer, 1 + 4 + versionLength, timeLengthBuffer, 0, 4);
        int timeLength = bytesToInt(timeLengthBuffer);
        // The time field must hold exactly one 8-byte long.
        if (timeLength != 8 || timeLength > recvBuffer.length - (1 + 4 + versionLength + 4)) {
          return 0;
        }
        byte[] tempBuffer = new byte[timeLength];
        System.arraycopy(recvBuffer, 1 + 4 + versionLength + 4, tempBuffer, 0, timeLength);
        byte[] c01Buffer = new byte[tempBuffer.length];
        System.arraycopy(tempBuffer, 0, c01Buffer, 0, c01Buffer.length);
        long t1 = bytesToLong(c01Buffer);
        // Reaching this line means the reply had type 3 and passed both length checks.
        return 1;
      } else {
        return 0;
      }

    } catch (IOException e) {
      // An I/O failure falls through to 0, the same as a rejected reply.
      e.printStackTrace();
    }
    return 0;
  }

  void start() {
    log.d("start");
    Thread thread = new Thread(monitorRunnable);
    // A daemon thread does not keep the process alive once other threads end.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Ends the monitor and its workers, connected or not. Clearing the listener stops further delay
   * reports.
   */
  public void stop() {
    // The monitor and both workers check this flag on each pass and then leave their loops.
    stopped = true;

    if (listener != null) {
      listener = null;
    }
  }

  void setSessionId(String id) {
    log.d("setSessionId " + id);
    sessionId = id;
  }

  /**
   * A negative value is taken off the queue but never sent, because the send loop treats any value
   * below 0 as an empty queue.
   */
  public void enqueue(int delay) {
    lock.lock();
    pendingQueue.add(delay);
    lock.unlock();
  }

  /**
   * Returns -1 when the queue is empty.
   */
  private int dequeue() {
    int v = -1;
    lock.lock();
    if (pendingQueue.size() > 0) {
      v = pendingQueue.pop();
    }
    lock.unlock();
    return v;
  }

  private byte[] longToBytes(long num) {
    ByteBuffer byteBuffer = ByteBuffer.allocate(8);
    // ByteBuffer is big-endian by default, so the most significant byte comes first.
    byteBuffer.putLong(0, num);
    return byteBuffer.array();
  }

  private long bytesToLong(byte[] bytes) {
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.put(bytes, 0, bytes.length);
    // flip sets the limit to the bytes written and the position to 0, so getLong reads from the
    // start.
    buffer.flip();//need flip
    return buffer.getLong();
  }

  /**
   * Big-endian encoding: 258 becomes 00 00 01 02, since the shifts 24 and 16 give 0, the shift 8
   * gives 1 and the shift 0 gives 2.
   */
  private byte[] intToBytes(int num) {
    byte[] byteNum = new byte[4];
    for (int ix = 0; ix < 4; ++ix) {
      int offset = 32 - (ix + 1) * 8;
      byteNum[ix] = (byte) ((num >> offset) & 0xff);
    }
    return byteNum;
  }

  /**
   * The inverse of intToBytes, reading only the first four bytes.
   */
  private int bytesToInt(byte[] bytes) {
    int num = 0;
    for (int ix = 0; ix < 4; ++ix) {
      num <<= 8;
      num |= (bytes[ix] & 0xff);
    }
    return num;
  }

  private int bytesToIntAt(byte[] bytes, int index) {
    int num = 0;
    for (int ix = 0; ix < 4; ++ix) {
      num <<= 8;
      num |= (bytes[index + ix] & 0xff);
    }
    return num;
  }

  /**
   * Returns the name itself when it cannot be resolved, so connect fails on it.
   */
  private String resolveHost(String host) {
    try {
      InetAddress address = InetAddress.getByName(host);
      // Returns the numeric address text that connect uses.
      return address.getHostAddress();
    } catch (UnknownHostException e) {
      e.printStackTrace();
      return host;
    }
  }

  void setListener(BasePlayer.PlayerListener listener) {
    this.listener = listener;
  }

  /**
   * Connects with a blocking call and returns 0 or -1. The socket is stored in the field that
   * handshake and the send loop use.
   */
  private int connect(String host, int port) {
    try {
      socket = new Socket(host, port);

    } catch (UnknownHostException e) {
      e.printStackTrace();
      return -1;
    } catch (IOException e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Every 10 ms it starts a new worker for any flag that is false. A worker that fails to connect
   * or handshake is therefore retried about 10 ms later. Each flag is set before its thread
   * starts, so a second copy of that worker is not launched.
   */
  private Runnable monitorRunnable = new Runnable() {
    @Override
    public void run() {
      log.d("live mRunnable0 start. ");
      while (!stopped) {
        if (!sending) {
          sending = true;
          Thread t = new Thread(sendRunnable);
          t.setDaemon(true);
          t.start();
          log.d("live mRunnable1 start. ");
        }
        if (!receiving) {
          receiving = true;
          Thread t = new Thread(receiveRunnable);
          t.setDaemon(true);
          t.start();
          log.d("live mRunnable2 start. ");
        }
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      log.d("live mRunnable0 exit. ");
    }
  };

  boolean sending = false;
  Runnable sendRunnable = new Runnable() {
    @Override
    public void run() {
      sending = true;
      String ip = resolveHost(host);
      log.d("connect. " + ip + ":" + port);
      int ret = connect(ip, port);
      if (ret != 0) {
        sending = false;
        return;
      }

      // Anything other than 1 closes the socket, and the next monitor pass retries.
      ret = handshake();
      if (ret != 1) {
        try {
          socket.close();
        } catch (IOException e) {
        }
        sending = false;
        return;
      }

      try {
        while (!stopped) {
          int tc = dequeue();
          if (tc >= 0) {
            int pos = 0;
            // Type 5 message: a 4-byte tc length (4), the 4-byte tc, a 4-byte time length (8), and
            // the 8-byte send time, 21 bytes in all.
            sendBuffer[pos++] = 5;

            byte[] tcBuffer = intToBytes(tc);
            byte[] intBuff = intToBytes(tcBuffer.length);
            System.arraycopy(intBuff, 0, sendBuffer, pos, intBuff.length);
            pos += intBuff.length;
            System.arraycopy(tcBuffer, 0, sendBuffer, pos, tcBuffer.length);
            pos += tcBuffer.length;

            long sendTime = System.currentTimeMillis();
            byte[] sendTimeBytes = longToBytes(sendTime);
            intBuff = intToBytes(sendTimeBytes.length);
            System.arraycopy(intBuff, 0, sendBuffer, pos, 4);
            pos += 4;
            System.arraycopy(sendTimeBytes, 0, sendBuffer, pos, sendTimeBytes.length);
            pos += sendTimeBytes.length;

            if (outputStream != null) {
              outputStream.write(sendBuffer, 0, pos);
            }
          } else {
            try {
              Thread.sleep(1);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      } catch (IOException e) {
      }

      // Clearing the flag lets the monitor start a new send worker, which reconnects and
      // handshakes again.
      sending = false;
      try {
        if (socket != null) {
          socket.close();
          socket = null;
        }
        if (outputStream != null) {
          outputStream.close();
          outputStream = null;
        }
      } catch (IOException e) {
      }
      log.d("mRunnable1 exit. " + stopped);
    }
  };

  boolean receiving = false;
  private Runnable receiveRunnable = new Runnable() {
    @Override
    public void run() {
      log.d("mRunnable2. " + host);
      receiving = true;
      byte[] sentTimeBuffer = new byte[8];

      long currentTime = System.currentTimeMillis();
      // Starts the first reporting window when the worker starts.
      lastReportTime = currentTime;
      while (!stopped) {
        currentTime = System.currentTimeMillis();
        // Reports only after at least 1000 ms and only with samples on both sides. After each
        // report, sums and counts restart at 0.
        if (currentTime - lastReportTime >= 1000 && upSamples > 0 && downSamples > 0) {
          lastReportTime = System.currentTimeMillis();
          // With upDelaySum 80, downDelaySum 120 and 4 samples each, upDelay is 20, downDelay is
          // 30, and 110 is reported.
          upDelay = upDelaySum / upSamples;
          downDelay = (int) (downDelaySum / downSamples);
          upDelaySum = 0;
          downDelaySum = 0;
          upSamples = 0;
          downSamples = 0;

          // Copied to a local so that stop() clearing the field between the check and the call
          // causes no null dereference.
          BasePlayer.PlayerListener delayListener = listener;
          if (delayListener != null) {
            delayListener.onUpdateFrameDelay(upDelay + downDelay + 60);
          }
        }

        try {
          // The stream stays null until a handshake succeeds, so the worker waits in 1-second
          // steps.
          if (inputStream != null) {
            if (inputStream.read(recvBuffer) > 0) {
              if (recvBuffer[0] == 8) {
                // Reply layout: type, tc length, tc, time length, sent time
                System.arraycopy(recvBuffer, 1 + 4 + 4 + 4, sentTimeBuffer, 0, 8);
                upSamples++;
                downSamples++;
                // The tc echoed at offset 5, after the type byte and its length, counts as the
                // upstream sample.
                int intendedTc = bytesToIntAt(recvBuffer, 1 + 4);
                upDelaySum += intendedTc;

                long sentTime = bytesToLong(sentTimeBuffer);
                // Elapsed time since this client stamped the message, measured on the local clock
                // only.
                long delay = System.currentTimeMillis() - sentTime;
                downDelaySum += delay;
              }
            }
          } else {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        } catch (IOException e) {
        }

      }

      // Closed here because the send worker closes only the socket and the output stream.
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (IOException e) {
      }

      receiving = false;
      log.d("mRunnable2 exit. " + stopped);
    }
  };
  /**
   * Overwritten as soon as the receive worker starts.
   */
  long lastReportTime = 1;
}
