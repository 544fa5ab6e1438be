/*
 * Runs DataService over real sockets, both against FeedServer and against local ServerSockets that
 * the tests answer by hand. Every listener callback is queued as {name, args}, and await pulls
 * events until one has the wanted name. start sets the session key, secret, device id, language
 * and keep-alive. connect stops earlier services, installs the server list and waits for
 * onServiceBound, so it must come before any request. stop resets the licence mask and waits for
 * the Parser threads, since they share the socket field with the next service.
 */
package com.belmenex.android.globalMenkul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.listener.TradeEventListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.FeedServer;

/** DataService, SocketConnection and PacketBuffer against the feed stand-in and scripted servers. */
@RunWith(RobolectricTestRunner.class)
public class FeedProtocolTest {
    /**
     * Callbacks arrive from the service's threads; a blocking queue lets await wait on them with a
     * timeout.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /** Records each callback as {method name, arguments...}. */
    private final TradeEventListener listener = (TradeEventListener) Proxy.newProxyInstance(
            TradeEventListener.class.getClassLoader(), new Class<?>[]{TradeEventListener.class}, (proxy, method, args) -> {
                // Object methods are answered without recording, so the proxy can be compared and
                // hashed: equals is identity and hashCode is 0.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
                }
                // Slot 0 holds the method name and the rest hold the arguments; args is null for
                // callbacks with no parameters.
                Object[] event = new Object[1 + (args == null ? 0 : args.length)];
                event[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, event, 1, args.length);
                }
                events.add(event);
                return null;
            });
    private ServiceController<DataService> service;

    @Before
    public void start() {
        FeedServer.start();
        BaseActivity.sessionKey = "K1";
        BaseActivity.sessionSecret = "S1";
        BaseActivity.deviceId = "dev";
        BaseActivity.languageIndex = 0;
        DataService.setKeepAlive(true);
    }

    @After
    public void stop() throws Exception {
        FeedServer.setLicenceMask(0);
        stopServices(service);
    }

    /**
     * Stops this test's service and one another test left running, and waits for their parser
     * threads: they share the socket field with the next service.
     */
    static void stopServices(ServiceController<DataService> service) throws InterruptedException {
        if (service != null) {
            service.destroy();
        }
        // A service another test left running is destroyed here too, unless it is already marked
        // destroyed.
        if (DataService.instance != null && !DataService.instance.destroyed) {
            DataService.instance.onDestroy();
        }
        // Each Parser thread gets up to 2 s to end; one still running after that is left as it is.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Parser")) {
                thread.join(2000);
            }
        }
    }

    @Test
    public void requestsAnswersAndSessionPackets() throws Exception {
        // Bits 3 and 24 are offered, and only bit 3, value 8, comes back in onGridUpdated and
        // pendingCount.
        FeedServer.setLicenceMask((1 << 3) | (1 << 24));
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        // MMInfo row 15 holds the secret S1. A kick with reason 3 later overwrites it with
        // "EMPITY", as the code spells it.
        db.padTables();
        db.updateRow("MMInfo", 15, LocalDatabase.infoColumns, new String[]{"S1"});
        DataService ds = connect(new String[][]{{"server1.example", "5050"}});
        FeedServer.clearRequests();
        ds.enqueueRequest(60, new String[]{"490"}, true);

        // request line: prefix, command, key, secret, 0, 0 + language + device id, params, 0
        String line = AppConfig.getInstance().getVersion() + "Tip-60;K1;S1;0;01dev;490;0;";
        assertTrue(FeedServer.awaitRequest(line, 5000));
        assertTrue(FeedServer.requests().contains(line));
        // packet 3: the licence mask (the broker-distribution bit is never granted), packet 8: markets
        Object[] grid = await("onGridUpdated");
        assertEquals(1 << 3, grid[1]);
        assertEquals(1 << 3, BaseActivity.pendingCount);
        String[][] markets = (String[][]) await("onRowsLoaded")[1];
        assertArrayEquals(new String[]{"BIST ENDEKSLERI", "0"}, markets[0]);
        assertArrayEquals(new String[]{"SERBEST PIYASA", "1"}, markets[1]);

        // A version packet with value 1 arrives as onLoginResult 1.
        FeedServer.sendVersion(1);
        assertEquals(1, await("onLoginResult")[1]);
        // packet 9: 2 and 5 go to the screen; any other reason drops the key and logs in again
        FeedServer.kickSession(5);
        assertEquals(5, await("onStateChanged")[1]);
        FeedServer.kickSession(3);
        // After reason 3, the same request is sent again with key 0 and an empty secret.
        assertTrue(FeedServer.awaitRequest("Tip-60;0;;0;01dev;490;0;", 5000));
        assertEquals("EMPITY", db.getRow("MMInfo", 15)[1]);
        db.close();
    }

    @Test
    public void failoverGoesRoundTheListAndServerListPacketMovesToNewOne() throws Exception {
        // Port 5161 in the first row has no listener, so every connect to it fails.
        try (ServerSocket second = listen(5162); ServerSocket moved = listen(5163)) {
            // nothing listens on the first row's port
            DataService ds = connect(new String[][]{{"server1.example", "5161"}, {"server2.example", "5162"}});
            ds.enqueueRequest(62, null, false);
            Socket client = second.accept();
            // end of stream: the next row at once (not after the 20 s silence), which is down, then round again
            passSecondsOfUptime();
            client.close();
            client = second.accept();
            assertTrue(readLine(client.getInputStream()).contains("Tip-62;"));
            // a reset connection moves on the same way
            passSecondsOfUptime();
            // A linger of 0 makes close reset the connection rather than end the stream.
            client.setSoLinger(true, 0);
            client.close();
            client = second.accept();

            // packet 6 with no server in common replaces the list and connects to it
            client.getOutputStream().write(frame(command(6, "\1server2.example:5163;")));
            assertArrayEquals(new String[][]{{"server2.example", "5163"}}, (String[][]) await("onTableLoaded")[1]);
            assertArrayEquals(new String[][]{{"server2.example", "5163"}}, DefaultApplication.symbolTable);
            client = moved.accept();

            // all down: after two rounds of failed connects the screen is told
            moved.close();
            passSecondsOfUptime();
            client.close();
            await("onClose");
        }
    }

    @Test
    public void framesSplitAcrossReadsWithExtendedAndEmptyLastCommands() throws Exception {
        try (ServerSocket server = listen(5160)) {
            DataService ds = connect(new String[][]{{"server1.example", "5160"}});
            ds.enqueueRequest(56, new String[]{"6"}, true);
            Socket client = server.accept();
            assertTrue(readLine(client.getInputStream()).endsWith("Tip-56;K1;S1;0;01dev;6;0;"));
            // [00 lenLo lenHi 03] server type 2, [04] news "id;HH:MMtitle", [0A] no more news (empty)
            byte[] frame = frame(new byte[]{0, 2, 0, 3, 2}, command(4, "12;10:15Faiz karari aciklandi"), command(10, ""));
            OutputStream out = client.getOutputStream();
            // The first write is the 4 frame-header bytes plus the 5-byte server-type command, 9
            // bytes in all. The pause lets the reader see a partial frame that it must hold until
            // the rest arrives.
            out.write(frame, 0, 9);
            out.flush();
            Thread.sleep(700);
            out.write(frame, 9, frame.length - 9);
            out.flush();

            Object[] message = await("onCodeMessage");
            // The text before the first semicolon becomes the news id 12, and the rest is the
            // message.
            assertEquals(12, message[1]);
            assertEquals("10:15Faiz karari aciklandi", message[2]);
            // Command 10 with zero data bytes is still delivered, as onRefresh.
            await("onRefresh");
            assertEquals(DefaultApplication.ServerType.fromCode(2), DefaultApplication.serverType);
        }

        // a frame cut short whose payload holds a start marker: nothing until the rest arrives
        byte[] inner = frame(command(4, "1"));
        byte[] outer = frame(new byte[]{7}, inner, new byte[]{7, 7, 7});
        PacketBuffer reader = new PacketBuffer();
        // The buffer holds the outer header, the byte 7 and the inner frame, but not the trailing
        // bytes or FD. The inner FF FE must not be taken as the start of a new frame.
        reader.buffer = Arrays.copyOf(outer, 5 + inner.length);
        assertNull(reader.extractPacket());
        reader.buffer = outer;
        // The packet is five bytes shorter than the whole frame: the four header bytes and the
        // closing FD are stripped.
        assertEquals(outer.length - 5, reader.extractPacket().length);
    }

    private static ServerSocket listen(int port) throws Exception {
        // Binds to the stubs.ip property or loopback. The 5 s accept timeout makes a connect that
        // never comes fail the test instead of hanging it.
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1")));
        server.setSoTimeout(5000);
        return server;
    }

    /** [type][length][data], the data as single-byte characters. */
    private static byte[] command(int type, String data) {
        // Type and length are one char each, so each is one byte in ISO-8859-1; data longer than
        // 255 characters would not fit the length byte.
        return ("" + (char) type + (char) data.length() + data).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** FF FE lenLo lenHi commands FD, the length counting FD. */
    private static byte[] frame(byte[]... commands) throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] command : commands) {
            payload.write(command);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The length is low byte then high, plus one for FD: a 10-byte payload is written as 0B
        // 00.
        frame.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) (payload.size() + 1), (byte) ((payload.size() + 1) >> 8)});
        payload.writeTo(frame);
        frame.write(0xFD);
        return frame.toByteArray();
    }

    private DataService connect(String[][] servers) throws InterruptedException {
        stopServices(service);
        events.clear();
        DefaultApplication.symbolTable = servers;
        // The listener is attached before the service is created so that onServiceBound is caught.
        DataService.attachListener(listener, 0);
        service = Robolectric.buildService(DataService.class).create();
        assertNotNull(await("onServiceBound")[1]);
        return service.get();
    }

    /** Reconnects are at most one a second by the (paused) system clock. */
    private static void passSecondsOfUptime() {
        // Advances the main looper's clock by 2 s, past the once-a-second reconnect limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Object[] await(String callback) throws InterruptedException {
        // A 10 s deadline covers the whole wait, and events with other names are discarded along
        // the way.
        long end = System.currentTimeMillis() + 10000;
        for (Object[] event; (event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (event[0].equals(callback)) {
                return event;
            }
        }
        fail("no " + callback);
        return null;
    }

    private static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        // Reads single bytes up to a newline or end of stream; trim removes the CR.
        for (int b; (b = in.read()) != '\n' && b != -1; ) {
            line.append((char) b);
        }
        return line.toString().trim();
    }
}
