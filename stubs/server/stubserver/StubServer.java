/*
 * Stand-in backend (stubs/server): the HTTP server on 127.0.0.1:80. It answers SOAP 1.1 at five
 * service paths ApiLink names (no app call reaches the score service), serves published files
 * (/product/version.txt, /product/hrc.apk, uploaded pictures), the sign-in page, the web pages
 * the app opens and generated profile images.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
    static final String SERVICES = "/Schedule/service/";
    static final String SIGN_IN = "/sinaappwebq/clientLogin";
    private static HttpServer server;
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Web pages other services answer: GET/POST path -> Ops called with op = path, params = query and form fields; returns the whole HTML page. */
    public static final Map<String, Ops> pages = new HashMap<String, Ops>();

    public static synchronized void start() {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            Map<String, Ops> services = new LinkedHashMap<String, Ops>();
            services.put("weiboapiserver_v3.php", new WeiboOps("1"));
            services.put("weiboapiserver_qq.php", new WeiboOps("2"));
            services.put("scheduleserver_v3.php", new ScheduleOps());
            services.put("mobilemsgserver.php", new MobileMsgOps());
            WxOps wx = new WxOps();
            services.put("wxserver.php", wx);
            pages.put("/wxvote/index", wx);
            for (Map.Entry<String, Ops> e : services.entrySet()) {
                Ops ops = e.getValue();
                s.createContext(SERVICES + e.getKey(), ex -> soap(ex, ops));
            }
            s.createContext("/", StubServer::web);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind 127.0.0.1:80", e);
        }
    }

    /** Serves data at GET path (e.g. "/product/version.txt") from now on. */
    public static void publish(String path, byte[] data) {
        synchronized (files) { files.put(path, data); }
    }

    // SOAP 1.1: the operation is the Body's first element, its child elements are the parameters.
    static void soap(HttpExchange ex, Ops ops) throws IOException {
        String op = "", ns = "";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element body = child(env);
            while (body != null && !name(body).equals("Body")) body = next(body);
            Element call = child(body);
            op = name(call);
            ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Element p = child(call); p != null; p = next(p)) params.put(name(p), p.getTextContent());
            String json = ops.call(op, params);   // each service locks its own data
            send(ex, 200, "text/xml; charset=utf-8", envelope("<ns1:" + op + "Response xmlns:ns1=\"" + esc(ns)
                    + "\"><return>" + esc(json) + "</return></ns1:" + op + "Response>"));
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + esc(op + ": " + e) + "</faultstring></SOAP-ENV:Fault>"));
        }
    }

    static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static Element child(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    static Element next(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    static String name(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName().replaceFirst(".*:", "");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Everything that is not SOAP: files, images, the sign-in page and web pages.
    static void web(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] file;
        synchronized (files) { file = files.get(path); }
        if (file != null) {
            send(ex, 200, path.endsWith(".txt") ? "text/plain" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", file);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path.hashCode()));
        } else if (path.equals(SIGN_IN)) {
            signIn(ex, q);
        } else if (path.equals("/msg")) {
            html(ex, 200, "<h1>Messages</h1><p>Your messages are in the app.</p>");
        } else {
            String page = null;
            Ops ops = pages.get(path);
            try {
                if (ops != null) page = ops.call(path, q);
            } catch (Exception e) {
                page = null;
            }
            if (page != null) send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            else html(ex, 404, "<p>Not found</p>");
        }
    }

    // user=NAME&type=T signs in and redirects to the app's callback; oauth_token=.. is the group-life page.
    static void signIn(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.containsKey("type") ? q.get("type") : "1";
        String name = q.get("user");
        if (name != null && !name.trim().isEmpty()) {
            Store.User u = Store.signIn(name.trim(), type);
            ex.getResponseHeaders().set("Location", "hrc://oauth?type=" + type + "&oauth_token=" + u.token
                    + "&oauth_token_secret=" + u.tokenSecret);
            send(ex, 302, "text/html; charset=utf-8", new byte[0]);
        } else if (q.containsKey("oauth_token")) {
            Store.User u = Store.byToken(q.get("oauth_token"));
            if (u != null && u.tokenSecret.equals(q.get("oauth_token_secret")))
                html(ex, 200, "<h1>Group life</h1><p>" + esc(u.screenName) + "</p>");
            else html(ex, 403, "<p>Not signed in</p>");
        } else {
            html(ex, 200, "<form method=\"get\" action=\"" + SIGN_IN + "\">Name <input name=\"user\">"
                    + "<input type=\"hidden\" name=\"type\" value=\"" + esc(type) + "\"><input type=\"submit\" value=\"Sign in\"></form>");
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.merge(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);   // item=1&item=3: "1,3"
        }
        return m;
    }

    /** A 48x48 square in one colour taken from the seed. */
    static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, seed | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void html(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }
}
