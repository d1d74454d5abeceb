/*
 * Stand-in for the app's servers, which these machines can't reach: one server on 127.0.0.1:80
 * (the hosts file beside it points their names here, through -Djdk.net.hosts.file), told apart by
 * path. It computes each answer from the request:
 * - www.jiqie.com POST /a/re19.php draws the text of the form in the style id2 and the colours
 *   id3/id4, and answers HTML with its address; GET of that address serves the PNG.
 * - words.example /soso/content/get_words.php?count=N gives at most N words of words.txt, and
 *   /soso/content/get_config.php the remote config (config.json, or what a test puts in config).
 * - pic.sogou.com /pics?query=Q&start=S gives a page of pictures made for Q, in GB2312 JSON, from
 *   S on, out of TOTAL_PICS; /img/t|o/Q/I.png draws them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int TOTAL_PICS = 60;
    public static final int PAGE = 20;
    private static final File DIR = new File(System.getProperty("user.dir"), "stubs/server");
    private static final String[] FAMILIES = {Font.SERIF, Font.SANS_SERIF, Font.MONOSPACED, Font.DIALOG};

    /** The remote config served; a test may put another in. */
    public static volatile String config;
    private static HttpServer server;
    private static final Map<String, byte[]> signatures = new ConcurrentHashMap<String, byte[]>();
    private static final AtomicInteger made = new AtomicInteger();
    private static Font chinese;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        config = new String(Files.readAllBytes(new File(DIR, "config.json").toPath()), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        String type = "text/html; charset=utf-8";
        byte[] body = null;
        if (path.equals("/a/re19.php")) {
            Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int style = Integer.parseInt(form.getOrDefault("id2", "0"));
            String name = "/a/tmp/" + made.incrementAndGet() + ".png";
            signatures.put(name, draw(form.getOrDefault("id", ""), FAMILIES[style % FAMILIES.length], style % 4,
                    28 + style % 17, color(form.get("id3")), color(form.get("id4"))));
            body = ("<html><body><img src=\"http://www.jiqie.com" + name + "\"></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/soso/content/get_words.php")) {
            List<String> words = Files.readAllLines(new File(DIR, "words.txt").toPath(), StandardCharsets.UTF_8);
            words = words.subList(0, Math.min(words.size(), Integer.parseInt(query.getOrDefault("count", "10"))));
            body = ("{\"words\":[\"" + String.join("\",\"", words) + "\"]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/soso/content/get_config.php")) {
            body = config.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/pics")) {
            String q = URLEncoder.encode(query.getOrDefault("query", ""), "UTF-8");
            StringBuilder items = new StringBuilder();
            int start = Integer.parseInt(query.getOrDefault("start", "0"));
            for (int i = start; i < Math.min(TOTAL_PICS, start + PAGE); i++) {
                items.append(items.length() > 0 ? "," : "").append("{\"thumbUrl\":\"http://pic.sogou.com/img/t/")
                        .append(q).append('/').append(i).append(".png\",\"pic_url\":\"http://pic.sogou.com/img/o/")
                        .append(q).append('/').append(i).append(".png\"}");
            }
            type = "application/json; charset=gb2312";
            body = ("{\"items\":[" + items + "]}").getBytes(Charset.forName("GB2312"));
        } else if (path.startsWith("/img/")) {
            String[] parts = path.split("/");
            boolean thumb = parts[2].equals("t");
            int i = Integer.parseInt(parts[4].replace(".png", ""));
            body = draw(parts[3] + " " + i, Font.SANS_SERIF, Font.BOLD, thumb ? 16 : 40,
                    Color.WHITE, Color.getHSBColor(i / (float) TOTAL_PICS, 0.6f, 0.8f));
        } else if (signatures.containsKey(path)) {
            body = signatures.get(path);
        }
        if (path.endsWith(".png")) {
            type = "image/png";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static Color color(String hex) {
        return hex == null || hex.isEmpty() ? Color.BLACK : new Color(Integer.parseInt(hex.replace("#", ""), 16));
    }

    /** Noto Sans CJK SC (the third face of the collection on the test class path), for text the JVM's own fonts lack. */
    private static synchronized Font chinese() throws IOException {
        if (chinese == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/fonts/NotoSansCJK-Regular.ttc")) {
                chinese = Font.createFonts(in)[2];
            } catch (FontFormatException e) {
                throw new IOException(e);
            }
        }
        return chinese;
    }

    /** The text in one line on a plain background, as PNG. */
    private static byte[] draw(String text, String family, int style, int size, Color ink, Color paper) throws IOException {
        Font font = new Font(family, style, size);
        if (font.canDisplayUpTo(text) >= 0) {
            font = chinese().deriveFont(style, size);
        }
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int width = probe.createGraphics().getFontMetrics(font).stringWidth(text) + size;
        BufferedImage image = new BufferedImage(Math.max(width, size * 2), size * 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(paper);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(ink);
        g.setFont(font);
        g.drawString(text, size / 2, size * 4 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
