/*
 * Registers, calls and hangs up with hand-built SIP requests over one UDP socket. Public methods
 * only queue work on a single worker thread, which runs each exchange to its end before the next,
 * so socket, sequence and call fields are touched by that thread alone. Each exchange sends a
 * request, waits up to five seconds for its final response and answers one digest challenge.
 * register must have run before call or hangUp, since it opens the socket and sets the account
 * fields.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvalio.mobiledialer.maria_phone.maria_phone_95512.R;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plain SIP over UDP, on one background thread, to the server of preference "server". No media. */
public final class SIPProvider {

    /** What the account can still spend; "" until the operator tells it. */
    public static String balance = "";
    /**
     * Written on the worker and read by PollTask on the UI thread; volatile makes each write
     * visible there.
     */
    public static volatile boolean registered;

    /**
     * One shared object; RootActivity.makeCall reads VOIP from it to choose SIP or the phone's
     * dialer.
     */
    private static final Settings settings = new Settings();
    /**
     * One thread runs the queued exchanges one after another in submit order.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static DatagramSocket socket;
    /**
     * Set by register; tag is made once per registration and sent as the From tag of every
     * request.
     */
    private static String user, password, domain, tag;
    /**
     * CSeq counter, raised before each request, including the authenticated retry; receive accepts
     * only responses carrying the current value.
     */
    private static int sequence;
    // The call in progress: its Call-ID, request URI, and To header with the server's tag.
    private static String callId, callUri, callTo;

    public static class Settings {
        public boolean VOIP = true;
        public boolean VIDEO = false;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static void register(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // The "server" preference, or the resource default, is split on ':' into host and port.
        String[] server = preferences.getString("server", context.getString(R.string.sip_server)).split(":");
        submit(() -> {
            // Cleared first, so pollers see the account as unregistered until this registration
            // succeeds.
            registered = false;
            if (socket != null)
                socket.close();
            socket = new DatagramSocket();
            // A receive that waits five seconds throws a timeout, which ends the exchange through
            // submit's catch.
            socket.setSoTimeout(5000);
            // A connected socket sends to this server without an address and takes datagrams only
            // from it.
            socket.connect(new InetSocketAddress(server[0], Integer.parseInt(server[1])));
            user = preferences.getString("username", "");
            password = preferences.getString("password", "");
            domain = preferences.getString("operatorcode", "");
            tag = random();
            // Asks for a 3600-second binding; registered becomes true only on a 200 final
            // response.
            registered = status(register(3600)) == 200;
        });
    }

    public static void call(String number, boolean video) {
        submit(() -> {
            // A new Call-ID per call; hangUp reuses it for the BYE.
            callId = random();
            callUri = "sip:" + number + "@" + domain;
            String host = socket.getLocalAddress().getHostAddress();
            // The offer lists audio on port 49170 with payload 0, and video on 49172 with payload
            // 34 only when video is true.
            String sdp = "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host
                    + "\r\nt=0 0\r\nm=audio 49170 RTP/AVP 0\r\n" + (video ? "m=video 49172 RTP/AVP 34\r\n" : "");
            String response = exchange("INVITE", callUri, "<" + callUri + ">", callId,
                    "Content-Type: application/sdp\r\n", sdp);
            if (status(response) == 200) {
                // The To header from the 200 carries the server's tag, which the ACK and BYE must
                // repeat.
                callTo = header(response, "To");
                // ACK goes through send, not exchange, so it reuses the INVITE's CSeq number and
                // waits for no answer.
                send("ACK", callUri, callTo, callId, "", "");
            }
        });
    }

    public static void hangUp() {
        submit(() -> {
            // Without an answered INVITE there is no callTo, and no BYE is sent.
            if (callTo != null)
                exchange("BYE", callUri, callTo, callId, "", "");
            callTo = null;
        });
    }

    public static void unregister() {
        submit(() -> {
            // Expires 0 removes the binding; no request is sent when not registered.
            if (registered)
                register(0);
            registered = false;
        });
    }

    /**
     * Lets the queued lambdas throw IOException, which Runnable cannot.
     */
    private interface Exchange {
        void run() throws IOException;
    }

    private static void submit(Exchange exchange) {
        worker.execute(() -> {
            try {
                exchange.run();
            } catch (IOException | RuntimeException e) {
                Log.w("SIPProvider", "SIP exchange failed", e);
            }
        });
    }

    private static String register(int expires) throws IOException {
        // Every REGISTER, including the Expires 0 one, gets a fresh Call-ID.
        return exchange("REGISTER", "sip:" + domain, "<sip:" + user + "@" + domain + ">", random(),
                "Expires: " + expires + "\r\n", "");
    }

    /** Sends a request and returns its final response, answering one digest challenge. */
    private static String exchange(String method, String uri, String to, String id, String headers, String body)
            throws IOException {
        sequence++;
        send(method, uri, to, id, headers, body);
        String response = receive();
        // On 401 the digest is md5(md5(user:realm:password):nonce:md5(method:uri)), sent with the
        // same headers and body; a second 401 is returned as it is.
        if (status(response) == 401) {
            String realm = find(response, "realm=\"([^\"]*)\"");
            String nonce = find(response, "nonce=\"([^\"]*)\"");
            String digest = DigestUtils.md5Hex(DigestUtils.md5Hex(user + ":" + realm + ":" + password) + ":"
                    + nonce + ":" + DigestUtils.md5Hex(method + ":" + uri));
            // The retry is a new request, so its CSeq goes up and receive waits for that number.
            sequence++;
            send(method, uri, to, id, "Authorization: Digest username=\"" + user + "\", realm=\"" + realm
                    + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\", response=\"" + digest
                    + "\", algorithm=MD5\r\n" + headers, body);
            response = receive();
        }
        return response;
    }

    private static void send(String method, String uri, String to, String id, String headers, String body)
            throws IOException {
        // The socket's own address and port, used in the Via and Contact headers.
        String local = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
        // Each request gets a new branch starting with the SIP magic cookie "z9hG4bK".
        byte[] message = (method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + local + ";branch=z9hG4bK"
                + random() + "\r\nMax-Forwards: 70\r\nFrom: <sip:" + user + "@" + domain + ">;tag=" + tag
                + "\r\nTo: " + to + "\r\nCall-ID: " + id + "\r\nCSeq: " + sequence + " " + method
                + "\r\nContact: <sip:" + user + "@" + local + ">\r\n" + headers + "Content-Length: "
                + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(message, message.length));
    }

    /** The final response to the latest request. */
    private static String receive() throws IOException {
        // Datagrams longer than 8192 bytes are cut to the buffer's size.
        byte[] buffer = new byte[8192];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            String response = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
            // Skips provisional 1xx answers and stale ones: with sequence 5, "CSeq: 4 REGISTER" is
            // dropped; the trailing space keeps 5 from matching "CSeq: 51".
            if (status(response) >= 200 && header(response, "CSeq").startsWith(sequence + " "))
                return response;
        }
    }

    private static int status(String response) {
        // Reads the three digits after "SIP/2.0 ": "SIP/2.0 401 Unauthorized" gives 401; a shorter
        // or non-numeric line throws, caught by submit.
        return Integer.parseInt(response.substring(8, 11));
    }

    private static String header(String message, String name) {
        // Case-insensitive, per line; returns the first match's value without the line end, or ""
        // when the header is absent.
        return find(message, "(?im)^" + name + ":\\s*(.*)$");
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // No match gives "", so a 401 without a realm yields an empty realm.
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String random() {
        // Random UUID strings serve as Call-IDs, tags and branches.
        return UUID.randomUUID().toString();
    }
}
