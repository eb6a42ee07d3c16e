// Stand-in for the PC side of the scan login, on loopback: the PC shows a QR code "<connectionid>:<ip>:<port>"
// for a connection it opened; the phone answers with the ScanFinish and LoginOK commands (JSON POSTs).
// ScanFinish for an open connection answers result "1" with the connection's sdkinfo (scanType login, or charge
// with the order); LoginOK for an open connection with a uid and token answers "1" and records the login.
// Anything else answers result "0".
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ScanLoginServer extends LoopbackServer {

    private final Map<String, JSONObject> connections = new ConcurrentHashMap<>();
    /** Every command received, in order. */
    public final List<JSONObject> received = new ArrayList<>();
    /** The uid each connection was logged in with. */
    public final Map<String, String> loggedIn = new ConcurrentHashMap<>();
    private int port;

    @Override
    public synchronized int start(int port) throws java.io.IOException {
        this.port = super.start(port);
        return this.port;
    }

    /** Opens a connection waiting for a phone, and returns the QR text the PC shows for it. */
    public String open(String connectionId, JSONObject sdkinfo) {
        connections.put(connectionId, sdkinfo);
        return connectionId + ":127.0.0.1:" + port;
    }

    @Override
    protected Object answer(String path, Map<String, String> params) throws Exception {
        JSONObject command = new JSONObject(params.get(JSON_BODY));
        synchronized (received) {
            received.add(command);
        }
        String id = command.optString("connectionid");
        JSONObject sdkinfo = connections.get(id);
        JSONObject reply = new JSONObject().put("result", "0");
        if (sdkinfo == null) {
            return reply.toString();
        }
        if ("ScanFinish".equals(command.optString("command"))) {
            return reply.put("result", "1").put("sdkinfo", sdkinfo).toString();
        }
        if ("LoginOK".equals(command.optString("command")) && !command.optString("uid").isEmpty()
                && !command.optString("token").isEmpty()) {
            loggedIn.put(id, command.getString("uid"));
            return reply.put("result", "1").toString();
        }
        return reply.toString();
    }
}
