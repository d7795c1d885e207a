/*
 * Drives a ClientCommand against an in-process DispatchServer and checks what each side sees.
 * setUp starts the server on a free port and initializes the client before each test, and tearDown
 * uninitializes the client and then stops the server. Callbacks are collected in blocking queues
 * that the tests drain with timeouts: received commands go to `received`, successful sends to
 * `sent`, and the server's finish events to `finished`. One test walks a consult from login
 * through talk, proxy, picture upload, a server-side finish and logout. The other checks that the
 * client's TCP handler stops reporting a connection once the server goes away.
 */
package com.welvidex.netclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvidex.stubs.server.DispatchServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DispatchServer server = new DispatchServer();
    private final ClientCommand client = new ClientCommand();
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> finished = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> sent = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server.setRecommendDelay(0);
        // Only onFinish is recorded, because the accept and recommendation results are checked
        // through the Consult object itself.
        server.setListener(new DispatchServer.Listener() {
            @Override
            public void onAccept(DispatchServer.Consult consult) {
            }

            @Override
            public void onRecommendation(DispatchServer.Consult consult) {
            }

            @Override
            public void onFinish(DispatchServer.Consult consult) {
                finished.add(new Object[]{consult});
            }
        });
        // Port 0 lets the system choose a free port, and getPort() passes it to each login.
        server.start(0);
        client.Init();
        client.SetCallBack(new NetClientCallback() {
            @Override
            public void onRecvCallback(int command, String data, int value) {
                received.add(new Object[]{command, data, value});
            }

            // Failed sends are dropped, so awaitSent sees only successful ones and times out if a
            // send keeps failing.
            @Override
            public void onSendCallback(int command, boolean result, int errcode) {
                if (result) {
                    sent.add(command);
                }
            }
        });
    }

    @After
    public void tearDown() {
        client.UnInit();
        server.stop();
    }

    /** Waits for a received command, skipping others; returns {command, data, value}. */
    private Object[] await(int command) throws InterruptedException {
        // One 60 s deadline covers the whole skip loop, so a stream of unrelated commands cannot
        // stretch the wait. Once the remaining time is zero or negative, poll returns null at once
        // and the assertion fails with "no <command>".
        long end = System.currentTimeMillis() + 60000;
        Object[] item;
        do {
            item = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull("no " + command, item);
        } while ((Integer) item[0] != command);
        return item;
    }

    private void awaitSent(int command) throws InterruptedException {
        Integer item;
        do {
            // Unlike await, each poll here gets a fresh 60 s, so skipping several sends can
            // stretch the total wait past that.
            item = sent.poll(60, TimeUnit.SECONDS);
            assertNotNull("not sent: " + command, item);
        } while (item != command);
    }

    @Test
    public void consultFromLoginToFinish() throws Exception {
        client.login("127.0.0.1", server.getPort(), 1, "13800000000");
        // The awaits run 4007, then 4003, then 4006, matching the order of arrival. Swapping them
        // would discard the earlier command while waiting for the later one.
        assertEquals(1, await(4007)[2]);
        assertEquals("13900000001", await(4003)[1]);
        // The data of 4006 must split on '|' into four fields, and the second field is the key the
        // server uses to look up the Consult.
        String[] accept = ((String) await(4006)[1]).split("\\|");
        assertEquals(4, accept.length);
        DispatchServer.Consult consult = server.getConsult(accept[1]);
        assertEquals("13800000000", consult.getAccount());

        // The id that startTalk returns must equal the server's session id, because
        // server.finish(clientId) later relies on that.
        int clientId = client.startTalk(90, 720, 1280, 1, "opus");
        assertEquals(consult.getSessionId(), clientId);
        assertEquals(DispatchServer.DEFAULT_RECOMMENDATION, await(5019)[1]);
        assertEquals(DispatchServer.DEFAULT_RECOMMENDATION, consult.getRecommendation());
        // The width, height, 1 and codec passed to startTalk reach the server as one '|'-joined
        // string.
        assertEquals("720|1280|1|opus", consult.getTalkParams());
        client.requestProxy();
        await(5023);

        // A 2500-byte file with a set first byte and a set last byte. It is compared byte for byte
        // with what the server stores.
        File picture = folder.newFile("a.jpg");
        byte[] jpg = new byte[2500];
        jpg[0] = (byte) 0xFF;
        jpg[2499] = (byte) 0xD9;
        Files.write(picture.toPath(), jpg);
        client.uploadPictures(Collections.singletonList(picture.getPath()));
        // This confirms only that the upload command was sent. The server may store the picture
        // later, which is why the end of the test polls for it.
        awaitSent(3000);

        // The server ends the consult. The client must then receive 4010, and onFinish must
        // deliver the very same Consult instance.
        assertTrue(server.finish(clientId));
        await(4010);
        Object[] done = finished.poll(60, TimeUnit.SECONDS);
        assertNotNull("not finished", done);
        assertSame(consult, done[0]);
        assertTrue(consult.getEndTime() > 0);
        client.logout();
        // Logout counts as done once command 4010 has been sent successfully.
        awaitSent(4010);
        List<byte[]> pictures = consult.getPictures();
        // Checks every 50 ms for up to 60 s; if the wait runs out, the size assertion fails.
        for (long end = System.currentTimeMillis() + 60000; pictures.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            pictures = consult.getPictures();
        }
        assertEquals(1, pictures.size());
        assertArrayEquals(jpg, pictures.get(0));
    }

    @Test
    public void aConnectionTheServerClosesIsMarkedLost() throws Exception {
        client.login("127.0.0.1", server.getPort(), 1, "13800000000");
        await(4007);
        server.stop();
        // Waits for IsConnect to turn false, for at most 60 s. The assertion after the loop is
        // what fails if it never does.
        for (long end = System.currentTimeMillis() + 60000; client.manager.GetTcpHandler().IsConnect() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertFalse(client.manager.GetTcpHandler().IsConnect());
    }
}
