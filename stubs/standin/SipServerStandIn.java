package standin;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's SIP server, with its accounts (user@operatorcode to password):
 * digest-checked REGISTER, bindings, INVITE from a registered account, BYE of its call, 403
 * otherwise. It prints each registration and call, and keeps them in events.
 */
public final class SipServerStandIn extends Thread {

    public final List<String> events = new CopyOnWriteArrayList<>();
    private final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final Map<String, String> accounts;
    private final Set<String> bindings = ConcurrentHashMap.newKeySet();
    private final Set<String> calls = ConcurrentHashMap.newKeySet();
    private final String nonce = UUID.randomUUID().toString();

    public SipServerStandIn(Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        setDaemon(true);
        start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void run() {
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String reply = answer(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
                if (reply != null) {
                    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            System.out.println("SIP server stopped: " + e);
        }
    }

    private String answer(String request) {
        String method = find(request, "^(\\w+)");
        String account = find(request, "(?im)^From:.*?sip:([^>;]+)");
        String callId = header(request, "Call-ID");
        String authorization = header(request, "Authorization");
        if (method.equals("REGISTER") && authorization.isEmpty())
            return reply(request, "401 Unauthorized", "WWW-Authenticate: Digest realm=\""
                    + account.replaceAll(".*@", "") + "\", nonce=\"" + nonce + "\", algorithm=MD5\r\n");
        if (method.equals("REGISTER") && valid(authorization, accounts.get(account))) {
            // Expiry comes only from an Expires header equal to 0; an expires parameter on the
            // Contact header, which SIP also allows, is ignored.
            boolean leaving = header(request, "Expires").equals("0");
            if (leaving)
                bindings.remove(account);
            else
                bindings.add(account);
            return event(request, (leaving ? "unregistered " : "registered ") + account);
        }
        // The INVITE is answered 200 OK at once with no SDP body and never reaches the callee,
        // unlike a SIP proxy, which forwards it and relays the callee's answer.
        if (method.equals("INVITE") && bindings.contains(account)) {
            calls.add(callId);
            return event(request, (request.contains("m=video") ? "video" : "voice") + " call from " + account
                    + " to " + find(request, "^INVITE sip:(\\S+)"));
        }
        if (method.equals("BYE") && calls.remove(callId))
            return event(request, "call ended by " + account);
        if (method.equals("ACK"))
            return null;
        print("refused " + method + " of " + account);
        return reply(request, "403 Forbidden", "");
    }

    private boolean valid(String authorization, String password) {
        String expected = DigestUtils.md5Hex(DigestUtils.md5Hex(find(authorization, "username=\"([^\"]*)") + ":"
                + find(authorization, "realm=\"([^\"]*)") + ":" + password) + ":" + nonce + ":"
                + DigestUtils.md5Hex("REGISTER:" + find(authorization, "uri=\"([^\"]*)")));
        return password != null && authorization.contains("nonce=\"" + nonce + "\"")
                && authorization.contains("response=\"" + expected + "\"");
    }

    private String event(String request, String event) {
        print(event);
        return reply(request, "200 OK", "");
    }

    private String reply(String request, String status, String headers) {
        String to = header(request, "To");
        // Only the first Via header is copied back, while a SIP response carries every Via of the
        // request.
        return "SIP/2.0 " + status + "\r\nVia: " + header(request, "Via") + "\r\nFrom: " + header(request, "From")
                + "\r\nTo: " + (to.contains(";tag=") ? to : to + ";tag=" + nonce.substring(0, 8)) + "\r\nCall-ID: "
                + header(request, "Call-ID") + "\r\nCSeq: " + header(request, "CSeq") + "\r\n" + headers
                + "Content-Length: 0\r\n\r\n";
    }

    private void print(String event) {
        System.out.println("SIP server: " + event);
        events.add(event);
    }

    private static String header(String message, String name) {
        return find(message, "(?im)^" + name + ":\\s*(.*)$");
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
