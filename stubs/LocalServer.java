// Stands in for the wallpaper image host and the promoted-apps server, which can't be reached here.
// Runs with the JDK alone: java stubs/LocalServer.java [port] (default 8089), from the project root.
//   /wall/N.jpg           a wallpaper: a solid colour JPEG, one colour for each number
//   /icon/NAME.png        an app icon: a solid colour PNG, one colour for each name
//   /apps/PACKAGE         the promoted apps of stubs/apps.tsv (name, package), less PACKAGE itself
// Anything else is a 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
    static final Pattern WALL = Pattern.compile("/wall/(\\d+)\\.jpg");
    static final Pattern ICON = Pattern.compile("/icon/([\\w.]+)\\.png");
    static int port;

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LocalServer::handle);
        server.start();
        System.out.println("LocalServer on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher wall = WALL.matcher(path);
        Matcher icon = ICON.matcher(path);
        if (wall.matches()) {
            // Only N mod 32 picks the colour, so wallpapers 5 and 37 come back identical, both
            // with hue 5/32.
            float hue = (Integer.parseInt(wall.group(1)) % 32) / 32f;
            send(exchange, 200, "image/jpeg", image(480, 800, Color.getHSBColor(hue, 0.7f, 0.9f), "jpg"));
        } else if (icon.matches()) {
            float hue = (icon.group(1).hashCode() & 0xff) / 256f;
            send(exchange, 200, "image/png", image(96, 96, Color.getHSBColor(hue, 0.8f, 0.8f), "png"));
        } else if (path.startsWith("/apps/")) {
            send(exchange, 200, "application/json", apps(path.substring("/apps/".length())).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] image(int width, int height, Color colour, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static String apps(String askingPackage) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("stubs", "apps.tsv"), StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (app.length < 2 || app[1].equals(askingPackage)) {
                continue;
            }
            data.append(data.length() == 0 ? "" : ",")
                    .append("{\"app_name\":").append(quote(app[0]))
                    .append(",\"Package_Name\":").append(quote(app[1]))
                    .append(",\"app_icon\":").append(quote("http://localhost:" + port + "/icon/" + app[1] + ".png")).append('}');
        }
        return "{\"success\":\"1\",\"data\":[" + data + "]}";
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
