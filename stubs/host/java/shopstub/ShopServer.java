// Server stand-in for the shop's server (DataSyncService.aspx, images, web pages): HTTP on 127.0.0.1, and HTTPS through
// a CONNECT proxy port with the stand-in's own certificate (stand-in.p12); request parsing and routing.
package shopstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves a scripted shop backend on 127.0.0.1. An HttpServer routes each request by its
 * lower-cased path: DataSyncService.aspx calls go to Shop.handle and come back as JSON, and avatar
 * paths get stored account images. Other image-like paths all get one generated grey PNG, and
 * remaining paths get Shop.webPage or a 404 page. A second socket accepts proxy CONNECT requests
 * and answers 200. It then ends TLS with the bundled PKCS12 key and pipes the decrypted bytes to
 * and from the HTTP port. Action parameters come from the query string first, then from a JSON,
 * form or multipart body, and query values win except an empty UserId. Per-Action call counts and
 * the set of Actions forced to answer 500 use upper-cased keys in concurrent collections. One
 * cached daemon pool runs both listeners, so stop() ends them by closing both and shutting that
 * pool down.
 */
public final class ShopServer {
    private final HttpServer http;
    private final ServerSocket tls;
    private final ExecutorService pool;
    private final Shop shop;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    private ShopServer(HttpServer http, ServerSocket tls, ExecutorService pool, Shop shop) { this.http = http; this.tls = tls; this.pool = pool; this.shop = shop; }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed from the classpath resource /shopstub/seed.json. */
    public static ShopServer start(int port) { return start(port, null); }

    /** Starts with the seed file at seedPath (null = the classpath resource). */
    public static ShopServer start(int port, String seedPath) {
        try {
            Shop shop = new Shop(Data.loadDefault(seedPath));
            HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
            ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "shopstub"); t.setDaemon(true); return t; });
            ShopServer s = new ShopServer(h, new ServerSocket(0, 64, InetAddress.getByName("127.0.0.1")), pool, shop);
            h.createContext("/", s::serve);
            h.setExecutor(pool);
            h.start();
            SSLSocketFactory keys = context(true).getSocketFactory();
            pool.execute(() -> {
                while (!s.tls.isClosed()) try { Socket c = s.tls.accept(); pool.execute(() -> s.tunnel(c, keys)); } catch (IOException | RuntimeException e) { /* stopped */ }
            });
            return s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The HTTP port (a proxy for http:// URLs: it serves any host by path). */
    public int port() { return http.getAddress().getPort(); }
    /** The HTTPS proxy port: CONNECT to any host, then TLS with the stand-in's certificate, then the same server. */
    public int tlsPort() { return tls.getLocalPort(); }
    public void stop() { http.stop(0); try { tls.close(); } catch (IOException e) { /* already closed */ } pool.shutdownNow(); }
    /** Sockets that trust the stand-in's certificate (its names: the shop's host names), for the client side of HTTPS. */
    public static SSLSocketFactory trustingSockets() { return context(false).getSocketFactory(); }
    /** Guide images off (default): GETGUIDEIMGFORPAD answers an empty data array, so the app goes straight to MainActivity. */
    public void setGuideImages(boolean on) { shop.guideImages = on; }
    /** Marks an order paid (its status becomes 等待处理); false if unknown, cancelled or already paid. */
    public boolean setOrderPaid(String orderId) { synchronized (shop) { return shop.trade.markPaid(orderId); } }
    /** From now on the Action (any case) is answered with HTTP 500, as by a server that is down. */
    public void fail(String action) { failing.add(action.toUpperCase(Locale.ROOT)); }
    /** How many requests of the Action (any case) came in, failed ones too. */
    public int calls(String action) { AtomicInteger n = calls.get(action.toUpperCase(Locale.ROOT)); return n == null ? 0 : n.get(); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer s = start(port, args.length > 1 ? args[1] : null);
        System.out.println("shop stand-in listening on 127.0.0.1:" + s.port() + " (https proxy: " + s.tlsPort() + ")");
        System.out.println(s.port());
        Thread.currentThread().join();
    }

    private static SSLContext context(boolean server) {
        try {
            char[] pass = "shopstub".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/stand-in.p12")) { ks.load(in, pass); }
            SSLContext c = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                k.init(ks, pass);
                c.init(k.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory t = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                t.init(ks);
                c.init(null, t.getTrustManagers(), null);
            }
            return c;
        } catch (GeneralSecurityException | IOException e) { throw new IllegalStateException(e); }
    }

    /** One CONNECT: its head is read to the blank line and answered 200, then TLS is ended here and the bytes go to the HTTP port. */
    private void tunnel(Socket c, SSLSocketFactory keys) {
        try {
            InputStream in = c.getInputStream();
            for (int last = 0, b; (b = in.read()) >= 0 && (last = last << 8 | b) != 0x0d0a0d0a; ) { }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket secure = (SSLSocket) keys.createSocket(c, "127.0.0.1", c.getPort(), true);
            secure.setUseClientMode(false);
            Socket plain = new Socket("127.0.0.1", port());
            pool.execute(() -> pipe(secure, plain));
            pipe(plain, secure);
        } catch (IOException | RuntimeException e) { // the client went, or the server stopped (its pool takes no more work)
            try { c.close(); } catch (IOException ignored) { }
        }
    }
    private static void pipe(Socket from, Socket to) {
        try { from.getInputStream().transferTo(to.getOutputStream()); } catch (IOException | RuntimeException e) { /* one side closed */ }
        try { from.close(); to.close(); } catch (IOException e) { /* already closed */ }
    }

    // ---- routing ----
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            String lp = path.toLowerCase(Locale.ROOT);
            if (lp.endsWith("/appinterface/datasyncservice.aspx")) { action(ex); return; }
            if (lp.startsWith("/images/avatar/")) {
                byte[] a;
                synchronized (shop) { a = shop.account.avatar(path.substring(15).replaceAll("\\..*", "")); }
                if (a != null) { send(ex, 200, a[0] == (byte) 0x89 ? "image/png" : "image/jpeg", a); return; }
            }
            if (lp.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$") || lp.startsWith("/images/") || lp.startsWith("/upload") || lp.endsWith("validatecode.aspx")) {
                send(ex, 200, "image/png", PLACEHOLDER); return;
            }
            String[] page;
            synchronized (shop) { page = shop.webPage(path, ex.getRequestURI().getRawQuery()); }
            if (page != null) { html(ex, 200, page[0], page[1]); return; }
            html(ex, 404, "页面不存在", "<p>" + Shop.esc(path) + "</p>");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally { ex.close(); }
    }

    private void action(HttpExchange ex) throws IOException {
        Shop.Req r = new Shop.Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, r);
        else {
            String b = new String(body, StandardCharsets.UTF_8).trim();
            if (b.startsWith("{")) {
                JsonObject o = JsonParser.parseString(b).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet())
                    if (!r.p.containsKey(e.getKey()) || e.getKey().equalsIgnoreCase("UserId") && r.p("UserId").isEmpty())
                        r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else parseForm(b, r.p);
        }
        String action = r.p("Action");
        String key = action.toUpperCase(Locale.ROOT);
        calls.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
        if (failing.contains(key)) { send(ex, 500, "text/plain; charset=utf-8", "服务器错误".getBytes(StandardCharsets.UTF_8)); return; }
        Object reply = action.isEmpty() ? Shop.err("缺少Action参数") : shop.handle(action, r);
        send(ex, 200, "application/json; charset=utf-8", Data.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            if (!k.isEmpty()) into.put(k, v);
        }
    }
    private static String dec(String s) { try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; } }

    /** multipart/form-data: text fields into the parameters, the first file part into r.file. */
    private static void multipart(byte[] body, String ct, Shop.Req r) {
        String bd = null;
        for (String part : ct.split(";")) { part = part.trim(); if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) bd = part.substring(9).replace("\"", ""); }
        if (bd == null) return;
        byte[] delim = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the delimiter
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            boolean isFile = file != null || headers.toLowerCase(Locale.ROOT).matches("(?s).*content-type:\\s*(image/|application/octet-stream).*");
            if (isFile) { if (r.file == null) { r.file = content; r.fileName = name != null ? name : file; } }
            else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }
    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) { for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer; return i; }
        return -1;
    }

    private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        String t = Shop.esc(title);
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
            + "</title></head><body>" + body + "</body></html>";
        send(ex, code, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ---- placeholder image: a solid grey 120×120 PNG built without java.awt ----
    static final byte[] PLACEHOLDER = png(120, 120, 0xC8, 0xCC, 0xD2);

    private static byte[] png(int w, int h, int r, int g, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) { raw.write(0); for (int x = 0; x < w; x++) { raw.write(r); raw.write(g); raw.write(b); } }
            Deflater d = new Deflater(); d.setInput(raw.toByteArray()); d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream(); byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ih = new ByteArrayOutputStream(); DataOutputStream di = new DataOutputStream(ih);
            di.writeInt(w); di.writeInt(h); di.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ih.toByteArray()); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        o.writeInt(data.length); o.write(t); o.write(data);
        CRC32 c = new CRC32(); c.update(t); c.update(data); o.writeInt((int) c.getValue());
    }
}
