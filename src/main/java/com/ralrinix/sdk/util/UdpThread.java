/*
 * Runs a single background statistics sender. getInstance(Context) creates it once, reading host,
 * port, game id and site id from the conf asset. The two send overloads with arguments build a
 * JSON object; enqueue adds the shared token, game id, site id and session id and queues the
 * string. run takes one string at a time and sends it as a UTF-8 datagram. The thread starts only
 * when the no-argument send() is called; destroy stops it and clears the singleton, so a later
 * getInstance(Context) builds a new one.
 */
package com.ralrinix.sdk.util;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics over UDP. Messages are queued as JSON strings and sent, one datagram each, to the
 * udp_host:udp_port named in LLXD_SDK.conf. Without those settings messages are dropped.
 */
public class UdpThread extends BaseThread {
    /**
     * Read and written only under the class lock, in both getInstance methods and in destroy.
     */
    private static UdpThread _instance = null;

    private final LinkedBlockingQueue<String> _queue = new LinkedBlockingQueue<>();
    private final String _host;
    private final int _port;
    private final String _gameId;
    private final String _siteId;
    /**
     * Volatile, so a token set from any thread is stamped on the next enqueued message.
     */
    private volatile String _token = "";
    /**
     * Created lazily on the sender thread; volatile so that destroy, on another thread, sees it
     * and can close it.
     */
    private volatile DatagramSocket _socket;

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static synchronized UdpThread getInstance() {
        return _instance;
    }

    public static synchronized UdpThread getInstance(Context context) {
        if (_instance == null) {
            LLXD_Logger.info("UdpThread Initialization");
            // Later calls return this first instance and ignore their Context.
            _instance = new UdpThread(context);
        }
        return _instance;
    }

    private UdpThread(Context context) {
        super(true);
        // As a daemon, a thread blocked in take() does not keep the process alive.
        setDaemon(true);
        String conf = SdkAssetsUtils.getAssets2String(context, SdkConstants.SDK_CONF_PATH).trim();
        _host = SdkUtils.patternDemo("udp_host", conf);
        int port;
        try {
            // A value that does not parse as an int becomes -1, which run treats as no port.
            port = Integer.parseInt(SdkUtils.patternDemo("udp_port", conf));
        } catch (NumberFormatException e) {
            port = -1;
        }
        _port = port;
        _gameId = String.valueOf(SdkAssetsUtils.parseGameId(conf));
        _siteId = String.valueOf(SdkAssetsUtils.parseSiteId(conf));
    }

    /**
     * Starts sending. Messages queued before this wait for it.
     */
    public synchronized void send() {
        // Only a thread still in the NEW state is started; later calls, including any after
        // destroy, do nothing, since a Thread can start only once.
        if (getState() == State.NEW) start();
    }

    public void send(int type, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueue(json);
    }

    public void send(int code, Map<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // A data key named "code" replaces the code put above, and the four keys set in
            // enqueue replace same-named data keys.
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueue(json);
    }

    public void setToken(String token) {
        _token = token == null ? "" : token;
    }

    private void enqueue(JSONObject json) {
        try {
            // These four fields are put last, so they override any caller keys with the same
            // names.
            json.put("token", _token);
            json.put("game_id", _gameId);
            json.put("site_id", _siteId);
            json.put("session_id", SdkConstants.SDK_UUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The queue is unbounded, so offer always succeeds, and messages pile up until the thread
        // is started.
        _queue.offer(json.toString());
    }

    @Override
    public void run() {
        while (getIsWorking()) {
            String msg;
            try {
                // Blocks until a message arrives; destroy's interrupt ends the wait and the loop.
                msg = _queue.take();
            } catch (InterruptedException e) {
                break;
            }
            // The settings are checked per message, so with bad settings every queued message is
            // still taken, then dropped with a warning.
            if (_host.isEmpty() || _port <= 0) {
                LLXD_Logger.warn("UdpThread no udp_host/udp_port in " + SdkConstants.SDK_CONF_PATH + ", dropped: " + msg);
                continue;
            }
            try {
                // One socket is made on first use and reused; the host name is resolved again for
                // every message.
                if (_socket == null) _socket = new DatagramSocket();
                byte[] data = msg.getBytes("UTF-8");
                _socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(_host), _port));
            } catch (Exception e) {
                // A failed send is only logged; that message is lost, with no retry.
                LLXD_Logger.warn("UdpThread send error: " + e);
            }
        }
    }

    public void destroy() {
        // The flag stops the loop at its next check, the interrupt wakes a thread blocked in
        // take(), and closing the socket ends any send in progress.
        setIsWorking(false);
        interrupt();
        if (_socket != null) _socket.close();
        synchronized (UdpThread.class) {
            // The singleton is cleared only while it still points to this instance.
            if (_instance == this) _instance = null;
        }
    }

    /**
     * Drops the key=value parts whose key is listed, e.g. ("a=1&sign=x&b=2", "&", "sign") gives
     * "a=1&b=2".
     */
    public static String strSubstring(String src, String sep, String... keys) {
        // A null source gives "".
        if (src == null) return "";
        List<String> drop = Arrays.asList(keys);
        StringBuilder sb = new StringBuilder();
        // Pattern.quote treats sep as literal text, so "|" or "." work too. Limit -1 keeps
        // trailing empty parts, so "a=1&" stays "a=1&".
        for (String part : src.split(Pattern.quote(sep), -1)) {
            int eq = part.indexOf('=');
            // A part without '=' is matched on its whole text, so the key "flag" drops a bare
            // "flag".
            if (drop.contains(eq < 0 ? part : part.substring(0, eq))) continue;
            // A separator is added only after some output exists, so a leading empty part
            // vanishes: "&a=1" gives "a=1".
            if (sb.length() > 0) sb.append(sep);
            sb.append(part);
        }
        return sb.toString();
    }
}
