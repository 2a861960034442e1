// Stand-in for the cloud's network delay server that NetDelayClient talks to: a loopback TCP echo on 127.0.0.1.
package playengine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Each message is a type byte and two length-prefixed fields, big-endian. Type 1 (session id,
 * client time) is answered with type 3 (server version, server time); type 5 (delay, client send
 * time) is echoed back as type 8 with the same fields. Other types close the connection.
 */
public final class DelayEchoServer implements AutoCloseable {
    private static final byte[] VERSION = "1".getBytes(StandardCharsets.UTF_8);
    private final ServerSocket serverSocket;

    /**
     * Listens on 127.0.0.1 at the given port (0 picks a free one) and serves each client on its
     * own daemon thread.
     */
    public DelayEchoServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "DelayEchoServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket), "DelayEchoServer-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int type = in.readUnsignedByte();
                byte[] first = readField(in);
                byte[] second = readField(in);
                if (type == 1) {
                    reply(out, 3, VERSION, ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array());
                } else if (type == 5) {
                    reply(out, 8, first, second);
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private static byte[] readField(DataInputStream in) throws IOException {
        byte[] field = new byte[in.readInt()];
        in.readFully(field);
        return field;
    }

    private static void reply(DataOutputStream out, int type, byte[] first, byte[] second) throws IOException {
        ByteBuffer message = ByteBuffer.allocate(1 + 4 + first.length + 4 + second.length);
        message.put((byte) type).putInt(first.length).put(first).putInt(second.length).put(second);
        out.write(message.array());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
