/*
 * Stand-in for the TCP dispatch server of the video consult (type 1 in the app server's server list),
 * as netclient.ClientCommand speaks to it: every message is a 20-byte little-endian header (clientType,
 * clientFlag, cmd, value, len) and a UTF-8 body of len bytes.
 * A client logs in (5000, then 5014), is told its queue position (4007) and which pharmacist or doctor
 * takes it (4003), and is accepted with 4006, whose header flag carries the session id (the client's
 * clientId at the media relay). Heartbeats (the client's status as cmd) are answered with 100, a proxy
 * request 5022 with 5023. After the talk starts (2003) the staff recommends drugs (5019), and the
 * server ends the consult with 4010 (or the client does). Prescription pictures (3001..3004) are kept
 * with the consult. Consults and their recommendations stay in memory; a Listener hears of them.
 */
package com.welvidex.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DispatchServer {

    /** Hears of consults; the app server can keep them as consult records. Called on server threads. */
    public interface Listener {
        /** A pharmacist or doctor accepted the consult (4006 sent). */
        void onAccept(Consult consult);

        /** A recommendation (5019) was sent. */
        void onRecommendation(Consult consult);

        /** The consult ended (4010 from either side); its pictures and recommendation are final. */
        void onFinish(Consult consult);
    }

    /** One consult (business) from login to 4010. */
    public static class Consult {
        private final int sessionId;
        private final String consultId;
        private final String account;
        private final String staffAccount;
        private volatile long endTime;
        private volatile String talkParams;
        private volatile String recommendation;
        private final List<byte[]> pictures = Collections.synchronizedList(new ArrayList<byte[]>());

        Consult(int sessionId, String consultId, String account, String staffAccount) {
            this.sessionId = sessionId;
            this.consultId = consultId;
            this.account = account;
            this.staffAccount = staffAccount;
        }

        public int getSessionId() { return sessionId; }
        public String getConsultId() { return consultId; }
        /** The client's account (phone number or device id). */
        public String getAccount() { return account; }
        public String getStaffAccount() { return staffAccount; }
        /** 0 until the consult ends. */
        public long getEndTime() { return endTime; }
        /** The 2003 body: "screenW|screenH|type|codec". */
        public String getTalkParams() { return talkParams; }
        /** The 5019 body sent, or null. */
        public String getRecommendation() { return recommendation; }
        /** The uploaded pictures (jpg bytes), in upload order. */
        public List<byte[]> getPictures() {
            synchronized (pictures) {
                return new ArrayList<>(pictures);
            }
        }
    }

    /** Default 5019 body: a DeliveryInfo line, then "id|name|spec|company|count|price" lines. */
    public static final String DEFAULT_RECOMMENDATION =
            "1|1|1|贵医云大药房|贵阳市云岩区中华北路1号|106.713|26.578\n"
            + "1|阿莫西林胶囊|0.25g*24粒|贵州百灵企业集团制药股份有限公司|2|12.5\n"
            + "2|板蓝根颗粒|10g*20袋|贵州同济堂制药有限公司|1|15.0";

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dispatch-timer");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger sessionIds = new AtomicInteger(0);
    private final AtomicInteger consultIds = new AtomicInteger(1000);
    private final Map<Integer, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, Consult> consults = new ConcurrentHashMap<>();
    private final Map<Integer, String> staff = new HashMap<>();

    private volatile Listener listener;
    private volatile String recommendationText = DEFAULT_RECOMMENDATION;
    private volatile long recommendDelay = 3000;

    public DispatchServer() {
        staff.put(1, "13900000001");
        staff.put(2, "13900000002");
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        acceptThread = new Thread(this::acceptLoop, "dispatch-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections.values()) {
            c.close();
        }
        scheduler.shutdownNow();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The pharmacist (type 1) or doctor (type 2) account that takes consults of a type; null: nobody online (4105). */
    public synchronized void setStaff(int consultType, String account) {
        staff.put(consultType, account);
    }

    /** The 5019 body sent as the recommendation. */
    public void setRecommendation(String text) {
        this.recommendationText = text;
    }

    /** Milliseconds from the talk start (2003) to the recommendation; negative: only by recommend(). */
    public void setRecommendDelay(long millis) {
        this.recommendDelay = millis;
    }

    public Consult getConsult(String consultId) {
        return consults.get(consultId);
    }

    public List<Consult> getConsults() {
        return new ArrayList<>(consults.values());
    }

    /** Sends the recommendation (5019) of a session now; false when the session is not connected. */
    public boolean recommend(int sessionId) {
        Connection c = connections.get(sessionId);
        return c != null && c.recommend();
    }

    /** Ends a session from the server side (4010); false when it is not connected. */
    public boolean finish(int sessionId) {
        Connection c = connections.get(sessionId);
        return c != null && c.finish(true);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new Connection(socket), "dispatch-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("dispatch: " + e);
                }
            }
        }
    }

    private synchronized String staffFor(int consultType, String chosen) {
        String account = staff.containsKey(consultType) ? staff.get(consultType) : staff.get(1);
        if (account == null) {
            return null;
        }
        return chosen != null && chosen.length() > 0 ? chosen : account;
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private OutputStream out;
        private Consult consult;
        private boolean finished;
        private ByteArrayOutputStream picture;

        Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                byte[] head = new byte[20];
                while (running) {
                    in.readFully(head);
                    int cmd = getInt(head, 8);
                    int value = getInt(head, 12);
                    int len = getInt(head, 16);
                    if (len < 0 || len > 1 << 20) {
                        break;
                    }
                    byte[] body = new byte[len];
                    in.readFully(body);
                    if (!handle(cmd, value, body)) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                close();
            }
        }

        /** False ends the connection. */
        private boolean handle(int cmd, int value, byte[] body) throws IOException {
            String text = new String(body, StandardCharsets.UTF_8);
            switch (cmd) {
                case 5000:
                    login(value, text);
                    break;
                case 5014:
                    break;
                case 100:
                case 1001:
                case 4003:
                case 4004:
                case 4005:
                case 4006:
                    // a heartbeat carries the client's status as its command; the 4006 echo as well
                    send(100, 0, null);
                    break;
                case 2003:
                    if (consult != null) {
                        consult.talkParams = text;
                        send(2003, 0, null);
                        if (recommendDelay >= 0) {
                            schedule(this::recommend, recommendDelay);
                        }
                    }
                    break;
                case 5022:
                    send(5023, 0, null);
                    break;
                case 3000:
                    picture = new ByteArrayOutputStream(Math.max(value, 0));
                    break;
                case 3003:
                    if (picture != null) {
                        picture.write(body);
                    }
                    break;
                case 3004:
                    if (picture != null && consult != null) {
                        consult.pictures.add(picture.toByteArray());
                    }
                    picture = null;
                    break;
                case 4010:
                    finish(false);
                    return false;
                default:
                    // 2004, 5001, 5002, 5018, 3001, 3002: nothing to answer
                    break;
            }
            return true;
        }

        private void login(int consultType, String text) throws IOException {
            if (consult != null) {
                return;
            }
            String account = text;
            String chosen = null;
            int sharp = text.indexOf('#');
            if (sharp >= 0) {
                account = text.substring(0, sharp);
                chosen = text.substring(sharp + 1);
            }
            String staffAccount = staffFor(consultType, chosen);
            if (staffAccount == null) {
                send(4105, 0, null);
                return;
            }
            int sessionId = sessionIds.incrementAndGet();
            consult = new Consult(sessionId, String.valueOf(consultIds.incrementAndGet()), account, staffAccount);
            consults.put(consult.consultId, consult);
            connections.put(sessionId, this);
            send(4007, 1, null);
            send(4003, 0, staffAccount);
            // account|consultId|consultType|targetId, the session id in the header's flag
            send(4006, 0, staffAccount + "|" + consult.consultId + "|" + consultType + "|" + sessionId);
            Listener l = listener;
            if (l != null) {
                l.onAccept(consult);
            }
        }

        synchronized boolean recommend() {
            if (consult == null || finished) {
                return false;
            }
            try {
                String text = recommendationText;
                consult.recommendation = text;
                send(5019, 0, text);
            } catch (IOException e) {
                return false;
            }
            Listener l = listener;
            if (l != null) {
                l.onRecommendation(consult);
            }
            return true;
        }

        synchronized boolean finish(boolean tellClient) {
            if (consult == null || finished) {
                return false;
            }
            finished = true;
            if (tellClient) {
                try {
                    send(4010, 0, null);
                } catch (IOException ignored) {
                }
            }
            consult.endTime = System.currentTimeMillis();
            Listener l = listener;
            if (l != null) {
                l.onFinish(consult);
            }
            return true;
        }

        private void schedule(Runnable task, long delay) {
            try {
                scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
            } catch (Exception ignored) {
                // stopped
            }
        }

        private void send(int cmd, int value, String text) throws IOException {
            byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            // header and body in one write, so the client's single read() finds the whole message
            byte[] message = new byte[20 + body.length];
            setInt(message, 0, 1000);
            setInt(message, 4, consult != null ? consult.sessionId : 0);
            setInt(message, 8, cmd);
            setInt(message, 12, value);
            setInt(message, 16, body.length);
            System.arraycopy(body, 0, message, 20, body.length);
            synchronized (this) {
                out.write(message);
                out.flush();
            }
        }

        void close() {
            if (consult != null) {
                connections.remove(consult.sessionId, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static int getInt(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
    }

    static void setInt(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
        b[pos + 2] = (byte) (v >> 16);
        b[pos + 3] = (byte) (v >> 24);
    }

    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("dispatch server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
