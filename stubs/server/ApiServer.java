/*
 * Stand-in for the app's server: a small working replacement on the JDK's HttpServer, bound to 127.0.0.1,
 * with its data in memory (Store). It serves the JSON API at /api (form body para=<AES text>, reply the
 * AES text of the JSON), the avatar upload /uploadFile, the real-name upload /uploadRealNameFile, the pages
 * the WebViews load (page/...), generated pictures (img/<name>.png), uploaded files (files/<name>) and the
 * exchange QR codes (qr?code=<exchange_code>). setOffline(true) makes it drop every connection unanswered, as an
 * unreachable server does.
 */
package server;

import app.com.wolaifu.info.Constants;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiServer {

    private final HttpServer http;
    private final Store store;
    private volatile boolean offline;

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(url());
        route("/api", this::api);
        route("/uploadFile", this::uploadFile);
        route("/uploadRealNameFile", this::uploadRealNameFile);
        route("/page/", this::page);
        route("/img/", ex -> send(ex, 200, "image/png", picture(ex.getRequestURI().getPath())));
        route("/files/", this::file);
        route("/qr", ex -> send(ex, 200, "image/png",
                qrCode(url() + "page/exchange?exchange_code=" + query(ex).get("code"))));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store store() {
        return store;
    }

    // 断网：之后的请求一概不答，连接直接断开，直到再设回 false
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private interface Route {
        void serve(HttpExchange ex) throws Exception;
    }

    // 出错时回 500，而不是让连接无声断开
    private void route(String path, Route route) {
        http.createContext(path, ex -> {
            if (offline) {
                ex.close();
                return;
            }
            try {
                route.serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void sendText(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Constants.key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Constants.iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        return Base64.getUrlEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private void sendEncrypted(HttpExchange ex, JsonObject reply) throws Exception {
        sendText(ex, "text/plain", encrypt(reply.toString()));
    }

    private void api(HttpExchange ex) throws Exception {
        JsonObject req;
        try {
            String para = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("para");
            req = JsonParser.parseString(decrypt(para)).getAsJsonObject();
        } catch (Exception e) {
            sendEncrypted(ex, Store.fail("请求数据有误"));
            return;
        }
        sendEncrypted(ex, store.handle(req));
    }

    private void uploadFile(HttpExchange ex) throws Exception {
        for (Part part : multipart(ex)) {
            if ("member_img".equals(part.name)) {
                sendEncrypted(ex, Store.ok(store.saveFile(part.fileName(), part.data)));
                return;
            }
        }
        sendEncrypted(ex, Store.fail("上传失败，没有收到头像"));
    }

    // 回复是不加密的 JSON，应用直接解析
    private void uploadRealNameFile(HttpExchange ex) throws Exception {
        List<Part> parts = multipart(ex);
        String memberId = "";
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if ("member_id".equals(part.name)) {
                memberId = new String(part.data, StandardCharsets.UTF_8).trim();
            } else {
                files.add(part);
            }
        }
        JsonObject reply;
        if (!store.isMember(memberId)) {
            reply = Store.fail("用户不存在");
        } else if (files.isEmpty()) {
            reply = Store.fail("请选择要上传的图片");
        } else {
            for (Part part : files) {
                store.addRealNameFile(memberId, store.saveFile(part.fileName(), part.data));
            }
            reply = new JsonObject();
            reply.addProperty("result", "0");
            reply.addProperty("msg", "上传成功,请等待审核");
        }
        sendText(ex, "application/json", reply.toString());
    }

    private void page(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String html;
        switch (ex.getRequestURI().getPath()) {
            case "/page/article":
                html = store.articlePage(q.get("id"));
                break;
            case "/page/certification":
                html = store.certificationPage();
                break;
            case "/page/bill":
                html = store.billPage(q.get("member_id"));
                break;
            case "/page/exchange":
                html = store.exchangePage(q.get("exchange_code"), q.get("self_business_id"));
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        sendText(ex, "text/html", html);
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = store.file(name);
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // 按名字生成的示意图：底色由名字决定，中间一个浅色方块
    private static byte[] picture(String name) throws IOException {
        int color = 0x404040 | (name.hashCode() & 0xBFBFBF);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                boolean inner = x >= 30 && x < 90 && y >= 30 && y < 90;
                image.setRGB(x, y, inner ? 0xF0F0F0 : color);
            }
        }
        return png(image);
    }

    private static byte[] qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(image);
    }

    private static class Part {
        String name, fileName;
        byte[] data;

        String fileName() {
            return fileName != null ? fileName : name;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            int j = 0;
            while (j < target.length && data[i + j] == target[j]) {
                j++;
            }
            if (j == target.length) {
                return i;
            }
        }
        return -1;
    }

    // multipart/form-data：name 与 filename 带引号或不带引号都认
    private static List<Part> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length;
            int headEnd = indexOf(body, blank, headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    for (String token : line.substring(20).split(";")) {
                        String[] kv = token.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].trim().equals("name")) {
                            part.name = kv[1].trim().replace("\"", "");
                        } else if (kv.length == 2 && kv[0].trim().equals("filename")) {
                            part.fileName = kv[1].trim().replace("\"", "");
                        }
                    }
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
            parts.add(part);
            start = next;
        }
        return parts;
    }
}
