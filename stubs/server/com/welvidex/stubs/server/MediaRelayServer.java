/*
 * Stand-in for the media relay (proxy server, type 5 in the app server's server list) of the video
 * consult. It speaks the UDP form of the RakNet stand-in (stubs/native/RakNet.c): a client connects
 * with the clientId that the dispatch server gave it (the session id), and each data packet is sent on
 * to the other parties of that session. A client alone in its session talks to the stand-in party,
 * which sends back what it receives.
 * Datagrams: 1 connect (+ clientId, LE32), 2 data (+ payload), 3 close; answers 1 connected,
 * 2 data, 4 not connected (data from an address that has not connected).
 */
package com.welvidex.stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaRelayServer {

    static final byte KIND_CONNECT = 1;
    static final byte KIND_DATA = 2;
    static final byte KIND_CLOSE = 3;
    static final byte KIND_NOT_CONNECTED = 4;

    private DatagramSocket socket;
    private Thread thread;
    private volatile boolean running;

    private final Map<SocketAddress, Integer> sessionOf = new HashMap<>();
    private final Map<Integer, List<SocketAddress>> members = new HashMap<>();

    public void start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        socket.setReceiveBufferSize(4 * 1024 * 1024);
        socket.setSendBufferSize(4 * 1024 * 1024);
        running = true;
        thread = new Thread(this::serve, "media-relay");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        running = false;
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (running) {
            try {
                packet.setLength(buffer.length);
                socket.receive(packet);
                handle(packet.getSocketAddress(), buffer, packet.getLength());
            } catch (IOException e) {
                if (running) {
                    System.err.println("media relay: " + e);
                }
            }
        }
    }

    private void handle(SocketAddress from, byte[] data, int length) throws IOException {
        if (length < 1) {
            return;
        }
        switch (data[0]) {
            case KIND_CONNECT:
                if (length >= 5) {
                    int id = (data[1] & 0xFF) | (data[2] & 0xFF) << 8 | (data[3] & 0xFF) << 16 | (data[4] & 0xFF) << 24;
                    join(from, id);
                    send(from, new byte[]{KIND_CONNECT}, 1);
                }
                break;
            case KIND_DATA:
                List<SocketAddress> others = othersOf(from);
                if (others == null) {
                    send(from, new byte[]{KIND_NOT_CONNECTED}, 1);
                } else if (others.isEmpty()) {
                    // the stand-in party of the session sends the packet back
                    send(from, data, length);
                } else {
                    for (SocketAddress to : others) {
                        send(to, data, length);
                    }
                }
                break;
            case KIND_CLOSE:
                leave(from);
                break;
            default:
                break;
        }
    }

    private synchronized void join(SocketAddress from, int sessionId) {
        leave(from);
        sessionOf.put(from, sessionId);
        List<SocketAddress> list = members.get(sessionId);
        if (list == null) {
            list = new ArrayList<>();
            members.put(sessionId, list);
        }
        list.add(from);
    }

    private synchronized void leave(SocketAddress from) {
        Integer sessionId = sessionOf.remove(from);
        if (sessionId != null) {
            List<SocketAddress> list = members.get(sessionId);
            list.remove(from);
            if (list.isEmpty()) {
                members.remove(sessionId);
            }
        }
    }

    /** The other parties of the sender's session, or null when it has not connected. */
    private synchronized List<SocketAddress> othersOf(SocketAddress from) {
        Integer sessionId = sessionOf.get(from);
        if (sessionId == null) {
            return null;
        }
        List<SocketAddress> others = new ArrayList<>(members.get(sessionId));
        others.remove(from);
        return others;
    }

    private void send(SocketAddress to, byte[] data, int length) throws IOException {
        socket.send(new DatagramPacket(data, length, to));
    }

    public static void main(String[] args) throws Exception {
        MediaRelayServer server = new MediaRelayServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("media relay on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
