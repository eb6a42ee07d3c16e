/*
 * Tests SessionPool's route detection and cloning against loopback server sockets. detect tries
 * the given routes, keeps the first session that gets ESTABLISHED, sets detectState, then fills
 * the pool to its size by cloning and closes the sessions that lost. Tests read the pool's fields
 * (detectState, sessions, detectingSessions, cloning, code, desc) directly and check that a losing
 * connection was closed by reading end of stream on the server side.
 */
package com.tencent.upload.network.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.upload.Const;
import com.tencent.upload.network.route.Route;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class SessionPoolTest {

    private ServerSocket server;
    private Route open;
    private Route closed;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; a backlog of 50 and the loopback address only.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        open = new Route("127.0.0.1", server.getLocalPort());
        // Bound and closed at once, so connects to this route are refused unless another socket
        // takes the port.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed = new Route("127.0.0.1", gone.getLocalPort());
        gone.close();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void detectionKeepsTheWorkingRouteAndFillsThePool() throws Exception {
        try (ServerSocket second = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Route other = new Route("127.0.0.1", second.getLocalPort());
            SessionPool pool = new SessionPool(context, 3);
            pool.detect(Arrays.asList(closed, open, other));
            Ui.waitFor(() -> pool.detectState != SessionPool.DetectState.DETECTING);
            assertEquals(SessionPool.DetectState.SUCCEED, pool.detectState);
            Session winner = pool.sessions.get(0);
            assertEquals(Session.SessionState.ESTABLISHED, winner.getState());
            // After detection, cloning must fill the pool to 3 with no probes left.
            Ui.waitFor(() -> !pool.cloning && pool.sessions.size() == 3);
            assertEquals(0, pool.detectingSessions.size());
            // The winner's twin server saw the losing probe, so its next accepted connection must
            // already be closed.
            assertClosedByThePool(winner.getRoute() == open ? second : server);
        }
    }

    @Test
    public void aProbeThatConnectsAfterAnotherWonIsClosed() throws Exception {
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> fillers = new ArrayList<>();
            try {
                while (true) { // fill the accept queue: further connects wait for a retried SYN
                    Socket filler = new Socket();
                    fillers.add(filler);
                    // Connect waits at most 300 ms; the first timeout shows the accept queue is
                    // full.
                    filler.connect(slow.getLocalSocketAddress(), 300);
                }
            } catch (SocketTimeoutException full) {
                // The timed-out socket is dropped, so the list holds only sockets really queued on
                // the server.
                fillers.remove(fillers.size() - 1).close();
            }
            SessionPool pool = new SessionPool(context, 1);
            // The slow route is listed first but stalls, so the open route must win.
            pool.detect(Arrays.asList(new Route("127.0.0.1", slow.getLocalPort()), open));
            Ui.waitFor(() -> pool.detectState == SessionPool.DetectState.SUCCEED);
            assertEquals(open, pool.sessions.get(0).getRoute());
            // Accepting and closing each filler drains the queue, so the pool's stalled probe is
            // the next one accepted.
            for (Socket filler : fillers) {
                slow.accept().close();
                filler.close();
            }
            assertClosedByThePool(slow);
        }
    }

    /** The next connection the server gets is one the pool has closed. */
    private static void assertClosedByThePool(ServerSocket server) throws Exception {
        // Waits up to 8 s for the connection and 3 s for a read; -1 means the pool already closed
        // its end.
        server.setSoTimeout(8000);
        try (Socket probe = server.accept()) {
            probe.setSoTimeout(3000);
            assertEquals(-1, probe.getInputStream().read());
        }
    }

    @Test
    public void detectionFailsWithTheLastFailureOrANetworkDown() {
        SessionPool pool = new SessionPool(context, 3);
        // Two refused routes must fail with CONNECT_FAILED, a non-empty description and no
        // sessions.
        pool.detect(Arrays.asList(closed, closed));
        Ui.waitFor(() -> pool.detectState != SessionPool.DetectState.DETECTING);
        assertEquals(SessionPool.DetectState.FAILED, pool.detectState);
        assertEquals(Const.RetCode.CONNECT_FAILED.getCode(), pool.code);
        assertFalse(pool.desc.isEmpty());
        assertEquals(0, pool.sessions.size());

        // With no active network, detection must fail with the NETWORK_NOT_AVAILABLE code and
        // description.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SessionPool offline = new SessionPool(context, 3);
        offline.detect(Arrays.asList(closed));
        Ui.waitFor(() -> offline.detectState == SessionPool.DetectState.FAILED);
        assertEquals(Const.RetCode.NETWORK_NOT_AVAILABLE.getCode(), offline.code);
        assertEquals(Const.RetCode.NETWORK_NOT_AVAILABLE.getDesc(), offline.desc);
    }

    @Test
    public void cloningAddsTheClonesThatConnect() throws Exception {
        SessionPool pool = new SessionPool(context, 1);
        Session source = new Session(false, pool, null);
        source.connect(open);
        Ui.waitFor(() -> source.getState() == Session.SessionState.ESTABLISHED);
        // The source is not in the pool, so two clones that connect make 2 sessions.
        pool.clone(source, 2);
        Ui.waitFor(() -> !pool.cloning);
        assertEquals(2, pool.sessions.size());
        assertEquals(open, pool.sessions.get(1).getRoute());

        // With the server closed, new clones cannot connect and the pool keeps its 2 sessions.
        server.close();
        pool.clone(source, 2);
        Ui.waitFor(() -> !pool.cloning);
        assertEquals("clones to a closed server are dropped", 2, pool.sessions.size());
    }
}
