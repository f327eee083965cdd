/*
 * Stand-in for the app's design server (ActivityHelper.baseUrl), which can't be had here: a small
 * working replacement on the JDK's own HTTP server, on a loopback port, answering the app's calls.
 * Designs come from designserver/designs.tsv on the class path; clients,
 * tokens, users and orders live in memory. Start: DesignServer.start(port) or main [port].
 */
package designserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DesignServer {
    static final String EXPIRED = "The access token provided has expired.";
    static final String INVALID = "The access token provided is invalid.";
    static final String PRICE = "37";
    static final String[] USER_FIELDS = {"first_name", "last_name", "country", "city", "state", "phone"};

    /** id, category id, name, shape, colour (hex), keywords; in the data file's order. */
    final List<String[]> designs = new ArrayList<>();
    final Map<String, String> clients = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int tokenLifetime = 3600;
    HttpServer server;
    ExecutorService executor;

    static class Token {
        String access, refresh, client, userId;
        long expiresAt;
    }

    static class Order {
        int id;
        String userId, design, company, slogan;
        boolean paid;
    }

    /** Starts a server on the loopback port given (0: any free port). */
    public static DesignServer start(int port) throws IOException {
        DesignServer s = new DesignServer();
        s.loadDesigns();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "design-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        DesignServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Lifetime in seconds of the access tokens made from now on (0: they are expired at once). */
    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetime = seconds;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    void loadDesigns() throws IOException {
        InputStream in = DesignServer.class.getClassLoader().getResourceAsStream("designserver/designs.tsv");
        if (in == null) throw new IOException("designserver/designs.tsv is not on the class path");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) designs.add(line.split("\t"));
            }
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            p.putAll(params(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : url();
            synchronized (this) {
                route(ex, ex.getRequestURI().getPath(), p, base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    void route(HttpExchange ex, String path, Map<String, String> p, String base) throws IOException {
        if (path.equals("/get_client_info")) {
            String key = newKey(), secret = newKey();
            clients.put(key, secret);
            json(ex, 200, map("client_key", key, "client_secret", secret));
        } else if (path.equals("/oauth/v2/token")) {
            grant(ex, p);
        } else if (path.equals("/")) {
            send(ex, 200, "text/html", "<html><body><h1>Designs</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/")) {
            String call = path.substring(5);
            Token t = tokens.get(p.get("access_token") == null ? "" : p.get("access_token"));
            String bad = t == null ? INVALID : System.currentTimeMillis() >= t.expiresAt ? EXPIRED : null;
            boolean userCall = call.equals("mydesign") || call.equals("order") || call.equals("checkout") || call.equals("update_user");
            if (bad == null && userCall && t.userId == null) bad = INVALID;
            if (bad != null && call.equals("design_studio")) {
                send(ex, 401, "text/html", ("<html><body><p>" + bad + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (bad != null) {
                json(ex, 401, map("error", "invalid_grant", "error_description", bad));
            } else if (userCall && !t.userId.equals(p.get("user_id"))) {
                json(ex, 400, map("error", "invalid_request", "error_description", "user_id does not match the access token"));
            } else {
                api(ex, call, p, base, t);
            }
        } else {
            send(ex, 404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    void grant(HttpExchange ex, Map<String, String> p) throws IOException {
        String client = p.get("client_id"), type = p.get("grant_type");
        if (client == null || !clients.containsKey(client) || !clients.get(client).equals(p.get("client_secret"))) {
            json(ex, 400, map("error", "invalid_client", "error_description", "The client credentials are invalid"));
        } else if ("client_credentials".equals(type)) {
            Token t = newToken(client, null);
            json(ex, 200, map("access_token", t.access, "expires_in", tokenLifetime, "token_type", "bearer"));
        } else if ("password".equals(type)) {
            String userId = null;
            for (Map<String, String> u : users.values()) {
                if (u.get("email").equalsIgnoreCase(String.valueOf(p.get("username")))) userId = u.get("user_id");
            }
            if (userId == null || !passwords.get(userId).equals(p.get("password"))) {
                json(ex, 400, map("error", "invalid_grant", "error_description", "Invalid username and password combination"));
            } else {
                userTokenReply(ex, newToken(client, userId));
            }
        } else if ("refresh_token".equals(type)) {
            Token old = refreshTokens.get(p.get("refresh_token") == null ? "" : p.get("refresh_token"));
            if (old == null || !old.client.equals(client)) {
                json(ex, 400, map("error", "invalid_grant", "error_description", "Invalid refresh token"));
            } else {
                refreshTokens.remove(old.refresh);
                tokens.remove(old.access);
                userTokenReply(ex, newToken(client, old.userId));
            }
        } else {
            json(ex, 400, map("error", "unsupported_grant_type", "error_description", "Invalid grant_type parameter or parameter missing"));
        }
    }

    void userTokenReply(HttpExchange ex, Token t) throws IOException {
        json(ex, 200, map("access_token", t.access, "refresh_token", t.refresh, "expires_in", tokenLifetime,
                "token_type", "bearer", "user", users.get(t.userId)));
    }

    Token newToken(String client, String userId) {
        Token t = new Token();
        t.access = newKey();
        t.client = client;
        t.userId = userId;
        t.expiresAt = System.currentTimeMillis() + tokenLifetime * 1000L;
        tokens.put(t.access, t);
        if (userId != null) {
            t.refresh = newKey();
            refreshTokens.put(t.refresh, t);
        }
        return t;
    }

    void api(HttpExchange ex, String call, Map<String, String> p, String base, Token t) throws IOException {
        switch (call) {
            case "galleryservice": {
                List<String[]> found = filter(p);
                int perPage = number(p.get("design_per_page"), 12), page = number(p.get("page"), 1);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("total_count", 0);
                int from = (page - 1) * perPage, n = 0;
                for (int i = Math.max(from, 0); page > 0 && i < found.size() && i < from + perPage; i++) {
                    reply.put(String.valueOf(n++), map("id", found.get(i)[0]));
                }
                reply.put("total_count", n);
                json(ex, 200, reply);
                break;
            }
            case "totalLogos":
                json(ex, 200, map("total", String.valueOf(filter(p).size())));
                break;
            case "create_thumb": {
                String[] d = design(p.get("id"));
                if (d == null) {
                    send(ex, 404, "text/plain", ("No design " + p.get("id")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", draw(d, p.get("company"), p.get("slogan")));
                }
                break;
            }
            case "getvariants": {
                String[] d = design(p.get("design"));
                if (d == null) {
                    json(ex, 404, map("error", "not_found", "error_description", "No design " + p.get("design")));
                    break;
                }
                List<Object> list = new ArrayList<>();
                list.add(map("id", d[0]));
                for (String[] o : designs) {
                    if (list.size() < 9 && o != d && o[1].equals(d[1])) list.add(map("id", o[0]));
                }
                json(ex, 200, list);
                break;
            }
            case "design_studio":
                studio(ex, p, base);
                break;
            case "register":
                register(ex, p);
                break;
            case "update_user": {
                Map<String, String> u = users.get(t.userId);
                for (String f : USER_FIELDS) {
                    if (p.get(f) != null) u.put(f, p.get(f));
                }
                json(ex, 200, map("user", u));
                break;
            }
            case "order": {
                if (design(p.get("design")) == null) {
                    json(ex, 400, map("error", "invalid_request", "error_description", "No design " + p.get("design")));
                    break;
                }
                Order o = new Order();
                o.id = orders.size() + 1;
                o.userId = t.userId;
                o.design = p.get("design");
                o.company = p.get("company") == null ? "" : p.get("company");
                o.slogan = p.get("slogan") == null ? "" : p.get("slogan");
                orders.add(o);
                json(ex, 200, map("order_id", o.id, "amount", PRICE));
                break;
            }
            case "mydesign": {
                boolean paid = "1".equals(p.get("state"));
                List<Object> list = new ArrayList<>();
                for (Order o : orders) {
                    if (o.userId.equals(t.userId) && o.paid == paid) {
                        list.add(map("item_id", o.design, "order_id", o.id, "file", base + "/api/create_thumb?id=" + o.design
                                + "&company=" + enc(o.company) + "&slogan=" + enc(o.slogan) + "&access_token=" + t.access));
                    }
                }
                json(ex, 200, list);
                break;
            }
            case "checkout": {
                Order o = null;
                for (Order each : orders) {
                    if (String.valueOf(each.id).equals(p.get("order_id")) && each.userId.equals(t.userId)) o = each;
                }
                String res = o == null ? "Order not found" : o.paid ? "Order already paid"
                        : !"Success".equals(p.get("payment_status")) ? "Payment not successful" : "Status Changed";
                if (res.equals("Status Changed")) o.paid = true;
                json(ex, 200, map("res", res));
                break;
            }
            default:
                send(ex, 404, "text/plain", ("No such call: " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    void register(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("user_id", String.valueOf(users.size() + 1));
        u.put("email", p.get("email"));
        for (String f : USER_FIELDS) u.put(f, p.get(f));
        u.put("password", p.get("password"));
        for (Map.Entry<String, String> e : u.entrySet()) {
            if (e.getValue() == null || e.getValue().trim().isEmpty()) {
                json(ex, 400, map("error", "invalid_request", "error_description", "The field " + e.getKey() + " is empty"));
                return;
            }
        }
        for (Map<String, String> other : users.values()) {
            if (other.get("email").equalsIgnoreCase(u.get("email"))) {
                json(ex, 400, map("error", "invalid_request", "error_description", "The email is already registered"));
                return;
            }
        }
        passwords.put(u.get("user_id"), u.remove("password"));
        users.put(u.get("user_id"), u);
        json(ex, 200, map("user_id", u.get("user_id")));
    }

    void studio(HttpExchange ex, Map<String, String> p, String base) throws IOException {
        String[] d = design(p.get("design"));
        if (d == null) {
            send(ex, 404, "text/html", ("<html><body><p>No design " + html(p.get("design")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String company = p.get("company") == null ? "" : p.get("company");
        String slogan = p.get("slogan") == null ? "" : p.get("slogan");
        String thumb = base + "/api/create_thumb?id=" + d[0] + "&company=" + enc(company) + "&slogan=" + enc(slogan)
                + "&access_token=" + enc(p.get("access_token"));
        // The query goes back as the client sent it; a bare '&' before a parameter name is valid HTML.
        String buy = base + "/api/design_studio?" + ex.getRequestURI().getRawQuery() + "&state=purchased";
        String page = "<html><head><title>Design studio</title></head><body>\n"
                + "<h1>" + html(d[2]) + "</h1>\n"
                + "<img src=\"" + thumb.replace("&", "&amp;") + "\" alt=\"" + html(d[2]) + "\">\n"
                + "<p class=\"company\">" + html(company) + "</p>\n<p class=\"slogan\">" + html(slogan) + "</p>\n"
                + "<a id=\"buy\" href=\"" + buy.replace("\"", "%22").replace("<", "%3C").replace(">", "%3E") + "\">Buy</a>\n"
                + "<a id=\"back\" href=\"" + base + "/\">Back</a>\n</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    List<String[]> filter(Map<String, String> p) {
        String cat = p.get("cat"), keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase();
        List<String[]> found = new ArrayList<>();
        for (String[] d : designs) {
            if (cat != null && !cat.isEmpty() && !cat.equals(d[1])) continue;
            if (!keyword.isEmpty() && !(d[2] + "," + d[5]).toLowerCase().contains(keyword)) continue;
            found.add(d);
        }
        return found;
    }

    String[] design(String id) {
        for (String[] d : designs) {
            if (d[0].equals(id)) return d;
        }
        return null;
    }

    /** The design's shape in its colour, with the company name and slogan written under it. */
    static byte[] draw(String[] d, String company, String slogan) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int w = 300, h = 300;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        Color colour = new Color(Integer.parseInt(d[4], 16));
        g.setColor(colour);
        int cx = 150, cy = 95, r = 70;
        switch (d[3]) {
            case "circle": g.fillOval(cx - r, cy - r, 2 * r, 2 * r); break;
            case "square": g.fillRoundRect(cx - r, cy - r, 2 * r, 2 * r, 24, 24); break;
            case "ring":
                g.setStroke(new BasicStroke(22));
                g.drawOval(cx - r + 11, cy - r + 11, 2 * r - 22, 2 * r - 22);
                break;
            default: {
                int points = d[3].equals("triangle") ? 3 : d[3].equals("diamond") ? 4 : d[3].equals("hexagon") ? 6 : 10;
                Polygon shape = new Polygon();
                for (int i = 0; i < points; i++) {
                    double a = -Math.PI / 2 + i * 2 * Math.PI / points;
                    double radius = points == 10 && i % 2 == 1 ? r * 0.45 : r;
                    shape.addPoint(cx + (int) Math.round(radius * Math.cos(a)), cy + (int) Math.round(radius * Math.sin(a)));
                }
                g.fillPolygon(shape);
            }
        }
        text(g, company == null ? "" : company, Font.BOLD, 30, 215, colour.darker());
        text(g, slogan == null ? "" : slogan, Font.PLAIN, 17, 255, Color.DARK_GRAY);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Writes text centred at baseline y, shrinking the font until it fits the width. */
    static void text(Graphics2D g, String s, int style, int size, int y, Color c) {
        Font f = new Font(Font.SANS_SERIF, style, size);
        FontMetrics m = g.getFontMetrics(f);
        while (m.stringWidth(s) > 280 && f.getSize() > 8) {
            f = f.deriveFont((float) f.getSize() - 1);
            m = g.getFontMetrics(f);
        }
        g.setFont(f);
        g.setColor(c);
        g.drawString(s, (300 - m.stringWidth(s)) / 2, y);
    }

    String newKey() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 20; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return p;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void json(HttpExchange ex, int code, Object value) throws IOException {
        StringBuilder s = new StringBuilder();
        write(s, value);
        send(ex, code, "application/json", s.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder s, Object v) {
        if (v instanceof Map) {
            s.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.append(sep);
                write(s, String.valueOf(e.getKey()));
                s.append(':');
                write(s, e.getValue());
                sep = ",";
            }
            s.append('}');
        } else if (v instanceof List) {
            s.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                s.append(sep);
                write(s, o);
                sep = ",";
            }
            s.append(']');
        } else if (v instanceof Number) {
            s.append(v);
        } else if (v == null) {
            s.append("null");
        } else {
            s.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') s.append('\\').append(c);
                else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
                else s.append(c);
            }
            s.append('"');
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
