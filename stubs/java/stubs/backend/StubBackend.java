package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend server (which cannot be had here) and for the outside servers
 * the player's routes call (cookie JSON, page with a stream link, xauth redirects, token check,
 * device token and play, location rewrite, m3uts) and their media. Loopback only. Every answer is
 * computed from the data file (stubs/backend.json: users, devices, lists, version) and the request;
 * the data is held in memory, so device changes last until the stub stops. Channel fields are sealed
 * with the scheme of app.core.ChannelCipher; "{base}" and "{https}" in the data become
 * this server's http and https addresses. An https listener (self-signed, made with the JDK's keytool)
 * serves the same answers for the page-scan route, whose links must be https.
 *
 * Run: java -cp <classes + gson> stubs.backend.StubBackend [port (0 = free)] [data file].
 * In-process: StubBackend.start(0, "stubs/backend.json") returns the port; httpsPort; log; stop().
 */
public final class StubBackend {
    public static final int MAX_DEVICES = 3;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PLAIN = {"ico", "iconoHorizontal", "iconpng", "info", "descripcion", "name", "tipo",
            "agente", "mgm", "drm_scheme", "prot"};
    private static final String[] SEALED = {"uri", "web", "cookie", "xauth", "headers", "check", "cdn_url",
            "device_uuid", "token_now", "location_url", "drm_license_url"};

    /** Every request seen: "METHOD uri headers". */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public static int port = -1;
    public static int httpsPort = -1;
    private static HttpServer server;
    private static HttpsServer httpsServer;
    private static JsonObject data;
    private static SSLContext ssl;
    /** The https listener's self-signed key and certificate (PKCS12, password "stubpass"), for a client to trust. */
    public static Path keyStore;

    public static void main(String[] args) throws Exception {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/backend.json");
        System.out.println("Stub backend on http://127.0.0.1:" + p + (httpsPort > 0 ? " and https://127.0.0.1:" + httpsPort : ""));
    }

    /** Starts (again) on 127.0.0.1 with the data file; returns the http port. */
    public static int start(int wantedPort, String dataFile) throws Exception {
        stop();
        return listen(wantedPort, dataFile);
    }

    private static synchronized int listen(int wantedPort, String dataFile) throws Exception {
        data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.createContext("/", StubBackend::handle);
        server.start();
        port = server.getAddress().getPort();
        try {
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            if (ssl == null) ssl = selfSigned();
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            httpsServer.createContext("/", StubBackend::handle);
            httpsServer.start();
            httpsPort = httpsServer.getAddress().getPort();
        } catch (Exception e) {
            httpsServer = null;
            System.err.println("Stub backend: no https listener (" + e + ")");
        }
        return port;
    }

    /**
     * Stops both listeners outside the lock: stopping waits for a listener's dispatcher, which may
     * be waiting for the lock in handle with a request still open.
     */
    public static void stop() {
        HttpServer http;
        HttpsServer https;
        synchronized (StubBackend.class) {
            http = server;
            https = httpsServer;
            server = null;
            httpsServer = null;
            port = httpsPort = -1;
        }
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    // ---------------------------------------------------------------- routing

    private static synchronized void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            log.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().entrySet());
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> form = params(new String(raw, StandardCharsets.UTF_8));
            form.putAll(params(ex.getRequestURI().getRawQuery()));
            String base = "http://127.0.0.1:" + port;
            String last = path.substring(path.lastIndexOf('/') + 1);
            switch (path) {
                case "/login": login(ex, form); return;
                case "/sesiones_activas": sessions(ex, form.get("correo")); return;
                case "/eliminar_devices": removeDevice(ex, null, form.get("id")); return;
                case "/cerrar_devices":
                case "/remove_device": removeDevice(ex, form.get("usuario"), form.get("id_dispositivo")); return;
                case "/verify_device": verifyDevice(ex, form); return;
                case "/verify_date": verifyDate(ex, form.get("gmail")); return;
                case "/lista_tv": list(ex, form, "tv", base); return;
                case "/lista_movies": list(ex, form, "movies", base); return;
                case "/lista_series": list(ex, form, "series", base); return;
                case "/version": version(ex, base); return;
                case "/token/check": send(ex, 200, "text/plain", jwt()); return;
                case "/cdn/sign": cdnSign(ex, form.get("path")); return;
                case "/token/now": send(ex, 200, "text/plain", nowToken()); return;
                case "/mobile/contents/play": play(ex, new String(raw, StandardCharsets.UTF_8), base); return;
                default:
            }
            if (path.startsWith("/apk/")) send(ex, 200, "application/vnd.android.package-archive", apk());
            else if (path.startsWith("/cookie/")) cookie(ex, last);
            else if (path.startsWith("/web/")) page(ex, last);
            else if (path.startsWith("/xauth/")) xauth(ex, last, base);
            else if (path.startsWith("/xauth2/")) xauth2(ex, last, form.get("t"), base);
            else if (path.startsWith("/location/")) redirect(ex, base + "/tok_" + locationToken(String.valueOf(now() + 3600)) + "/live/" + last + ".m3u8", null);
            else if (path.startsWith("/stream/gen/")) m3uts(ex, last, form, base);
            else if (path.endsWith(".m3u8") || path.endsWith(".ts")) media(ex, path, last);
            else send(ex, 404, "application/json", "{\"message\":\"no_encontrado\"}");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", "{\"response\":{\"message\":\"error_servidor\",\"detail\":\"" + e + "\"}}");
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- account and devices

    /** {"response": {message, detail, list, movies, series, api, iv, iv2}}. */
    private static void login(HttpExchange ex, Map<String, String> form) throws Exception {
        JsonObject r = new JsonObject();
        JsonObject user = user(form.get("usuario"));
        String id = form.getOrDefault("android_id", "");
        if (form.getOrDefault("usuario", "").isEmpty() || form.getOrDefault("password", "").isEmpty() || id.isEmpty()) {
            r.addProperty("message", "error_servidor");
            r.addProperty("detail", "Faltan datos de usuario o dispositivo");
        } else if (user == null || !str(user, "password").equals(form.get("password"))) {
            r.addProperty("message", "usuario_invalido");
            r.addProperty("detail", "Usuario o contraseña inválida");
        } else if (expired(user)) {
            r.addProperty("message", "usuario_vencido");
            r.addProperty("detail", "La cuenta venció el " + str(user, "expiry"));
        } else {
            JsonArray devices = user.getAsJsonArray("devices");
            boolean known = device(devices, id) >= 0;
            if (!known && devices.size() >= MAX_DEVICES) {
                r.addProperty("message", "dispositivos_superados");
                r.addProperty("detail", "Límite de " + MAX_DEVICES + " dispositivos alcanzado");
            } else {
                if (!known) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", id);
                    d.addProperty("name", form.getOrDefault("modelo", ""));
                    devices.add(d);
                }
                String api = sign(str(user, "mail") + ":" + System.nanoTime()).substring(0, 32);
                JsonObject keys = data.getAsJsonObject("keys");
                r.addProperty("message", known ? "dispositivo_activo" : "success_login");
                r.addProperty("detail", "");
                r.addProperty("list", str(user, "list"));
                r.addProperty("movies", str(user, "movies"));
                r.addProperty("series", str(user, "series"));
                r.addProperty("api", api);
                r.addProperty("iv", seal(str(keys, "iv"), api, api));
                r.addProperty("iv2", seal(str(keys, "iv2"), api, api));
            }
        }
        JsonObject o = new JsonObject();
        o.add("response", r);
        send(ex, 200, "application/json", o.toString());
    }

    /** [{"correo", "id_dispositivo1", "device_name1", ... up to 3}], [] for an unknown mail. */
    private static void sessions(HttpExchange ex, String mail) throws Exception {
        JsonArray out = new JsonArray();
        JsonObject user = user(mail);
        if (user != null) {
            JsonObject o = new JsonObject();
            o.addProperty("correo", str(user, "mail"));
            JsonArray devices = user.getAsJsonArray("devices");
            for (int i = 0; i < devices.size(); i++) {
                o.addProperty("id_dispositivo" + (i + 1), str(devices.get(i).getAsJsonObject(), "id"));
                o.addProperty("device_name" + (i + 1), str(devices.get(i).getAsJsonObject(), "name"));
            }
            out.add(o);
        }
        send(ex, 200, "application/json", out.toString());
    }

    /** Removes the device from the user (or, with no user, from every user): 200, or 404 if none had it. */
    private static void removeDevice(HttpExchange ex, String mail, String id) throws Exception {
        int removed = 0;
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            int i = device(user.getAsJsonArray("devices"), id);
            if (i >= 0 && (mail == null || str(user, "mail").equalsIgnoreCase(mail))) {
                user.getAsJsonArray("devices").remove(i);
                removed++;
            }
        }
        send(ex, removed > 0 ? 200 : 404, "application/json",
                "{\"message\":\"" + (removed > 0 ? "dispositivo_eliminado" : "dispositivo_no_encontrado") + "\",\"removed\":" + removed + "}");
    }

    /** [{"msg": "dispositivo_activo" | "dispositivo_desactivado"}]. */
    private static void verifyDevice(HttpExchange ex, Map<String, String> form) throws Exception {
        JsonObject user = user(form.get("usuario"));
        boolean active = user != null && device(user.getAsJsonArray("devices"), form.get("android_id")) >= 0;
        send(ex, 200, "application/json", "[{\"msg\":\"" + (active ? "dispositivo_activo" : "dispositivo_desactivado") + "\"}]");
    }

    /** [{"status": "activo" | "bloqueado" | "expirado", "restan", "plan", "expira"}], [] for an unknown mail. */
    private static void verifyDate(HttpExchange ex, String mail) throws Exception {
        JsonArray out = new JsonArray();
        JsonObject user = user(mail);
        if (user != null) {
            JsonObject o = new JsonObject();
            boolean blocked = user.has("blocked") && user.get("blocked").getAsBoolean();
            o.addProperty("status", blocked ? "bloqueado" : expired(user) ? "expirado" : "activo");
            o.addProperty("restan", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(LocalDateTime.now(), expiry(user)))));
            o.addProperty("plan", str(user, "plan"));
            o.addProperty("expira", str(user, "expiry"));
            out.add(o);
        }
        send(ex, 200, "application/json", out.toString());
    }

    /** The named list of the section as a category array, channel fields sealed; 403 for a device not on the account. */
    private static void list(HttpExchange ex, Map<String, String> form, String section, String base) throws Exception {
        JsonObject user = user(form.get("usuario"));
        if (user == null || device(user.getAsJsonArray("devices"), form.get("android_id")) < 0 || expired(user)) {
            send(ex, 403, "application/json", "{\"message\":\"dispositivo_desactivado\"}");
            return;
        }
        JsonElement list = data.getAsJsonObject(section).get(form.getOrDefault("lista", ""));
        if (list == null) {
            send(ex, 404, "application/json", "{\"message\":\"lista_no_encontrada\"}");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement c : list.getAsJsonArray()) {
            JsonObject category = new JsonObject();
            category.addProperty("name", str(c.getAsJsonObject(), "name"));
            category.addProperty("mode", c.getAsJsonObject().has("mode") && c.getAsJsonObject().get("mode").getAsBoolean());
            category.add("lista", channels(c.getAsJsonObject().getAsJsonArray("lista"), base));
            out.add(category);
        }
        send(ex, 200, "application/json", out.toString());
    }

    private static JsonArray channels(JsonArray in, String base) throws Exception {
        JsonArray out = new JsonArray();
        JsonObject keys = data.getAsJsonObject("keys");
        for (JsonElement e : in == null ? new JsonArray() : in) {
            JsonObject ch = e.getAsJsonObject(), o = new JsonObject();
            for (String f : PLAIN) o.addProperty(f, local(str(ch, f), base));
            for (String f : SEALED) {
                String v = local(str(ch, f), base);
                o.addProperty(f, v.isEmpty() ? "" : seal(v, str(keys, "iv"), str(keys, "iv2")));
            }
            o.add("temporada", channels(ch.getAsJsonArray("temporada"), base));
            out.add(o);
        }
        return out;
    }

    /** {"versionCode", "versionName", "url"}: the newest app version and where its APK is. */
    private static void version(HttpExchange ex, String base) throws Exception {
        JsonObject v = data.getAsJsonObject("version").deepCopy();
        v.addProperty("url", base + "/apk/dorridex-" + str(v, "versionName") + ".apk");
        send(ex, 200, "application/json", v.toString());
    }

    /** The APK it serves: a small zip naming the newest version. */
    private static byte[] apk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(data.get("version").toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- player routes

    /** Cookie JSON: [{"name": "hdntl", "value"}]. */
    private static void cookie(HttpExchange ex, String name) throws Exception {
        long exp = now() + 3600;
        send(ex, 200, "application/json", "[{\"name\":\"hdntl\",\"value\":\"exp=" + exp + "~hmac=" + sign(name + exp) + "\"}]");
    }

    /** A page whose stream link the player's scan finds (https when the https listener runs). */
    private static void page(HttpExchange ex, String name) throws Exception {
        String link = (httpsPort > 0 ? "https://127.0.0.1:" + httpsPort : "http://127.0.0.1:" + port) + "/media/" + name + ".m3u8";
        send(ex, 200, "text/html", "<html><body><h1>" + name + "</h1><video src=\"" + link + "\"></video></body></html>");
    }

    /** xauth redirect 1: needs the xauthorization header. */
    private static void xauth(HttpExchange ex, String name, String base) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("xauthorization");
        if (auth == null || auth.isEmpty()) send(ex, 401, "text/plain", "xauthorization requerido");
        else redirect(ex, base + "/xauth2/" + name + "?t=" + sign(name + auth), null);
    }

    /** xauth redirect 2: to the stream, with the session cookie. */
    private static void xauth2(HttpExchange ex, String name, String t, String base) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("xauthorization");
        if (auth == null || !sign(name + auth).equals(t)) send(ex, 403, "text/plain", "firma inválida");
        else redirect(ex, base + "/media/" + name + ".m3u8", "xsess=" + sign(name).substring(0, 24) + "; Path=/");
    }

    /** Token of the check route: a JWT (HS256) with "exp". */
    private static String jwt() throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"sub\":\"stub\",\"exp\":" + (now() + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        return body + "." + b64.encodeToString(hmac(body));
    }

    /** The cdn check: with a valid bearer JWT, the signed token for the path, as text. */
    private static void cdnSign(HttpExchange ex, String path) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "").trim();
        String[] parts = auth.split("\\.");
        boolean valid = parts.length == 3 && Base64.getUrlEncoder().withoutPadding()
                .encodeToString(hmac(parts[0] + "." + parts[1])).equals(parts[2])
                && JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                .getAsJsonObject().get("exp").getAsLong() > now();
        if (!valid || path == null) send(ex, 401, "text/plain", "token inválido");
        else {
            long exp = now() + 3600;
            send(ex, 200, "text/plain", "hdnts=exp=" + exp + "~hmac=" + sign(path + exp));
        }
    }

    /** Device token of the "now" route: Base64url of {"expiry", "sig"}. */
    private static String nowToken() throws Exception {
        String expiry = String.valueOf(now() + 3600);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"expiry\":\"" + expiry + "\",\"sig\":\"" + sign(expiry) + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Play: with a valid bearer device token and a Device-Uuid, {"link"} of the content's stream. */
    private static void play(HttpExchange ex, String body, String base) throws Exception {
        String token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "").trim();
        String uuid = ex.getRequestHeaders().getFirst("Device-Uuid");
        JsonObject t;
        try {
            t = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            t = new JsonObject();
        }
        String expiry = str(t, "expiry");
        if (expiry.isEmpty() || !sign(expiry).equals(str(t, "sig")) || Long.parseLong(expiry) < now()) {
            send(ex, 401, "application/json", "{\"error\":\"token inválido\"}");
        } else if (uuid == null || uuid.isEmpty()) {
            send(ex, 403, "application/json", "{\"error\":\"Device-Uuid requerido\"}");
        } else {
            String id = str(JsonParser.parseString(body).getAsJsonObject(), "content_id");
            send(ex, 200, "application/json", "{\"link\":\"" + base + "/media/" + URLEncoder.encode(id, StandardCharsets.UTF_8) + ".m3u8\"}");
        }
    }

    /** m3uts: {"result": {"protocol_url"}} (the app adds "/index.m3u8"). */
    private static void m3uts(HttpExchange ex, String id, Map<String, String> form, String base) throws Exception {
        if (!id.equals(form.get("id"))) send(ex, 400, "application/json", "{\"error\":\"id\"}");
        else send(ex, 200, "application/json", "{\"result\":{\"protocol_url\":\"" + base + "/m3uts/" + id + "\"}}");
    }

    /** Token of the location redirect: "expiry-signature", good for any stream under its /tok_ base until it expires. */
    private static String locationToken(String expiry) throws Exception {
        return expiry + "-" + sign("tok_" + expiry).substring(0, 16);
    }

    /** A one-segment HLS playlist for x.m3u8, the one-second MPEG-TS clip for x.ts; a /tok_ path must carry a live location token. */
    private static void media(HttpExchange ex, String path, String file) throws Exception {
        String name = file.substring(0, file.lastIndexOf('.'));
        int tok = path.indexOf("/tok_");
        String token = tok < 0 ? "" : path.substring(tok + 5, path.indexOf('/', tok + 1));
        String expiry = token.split("-")[0];
        if (tok >= 0 && (!token.equals(locationToken(expiry)) || Long.parseLong(expiry) < now())) {
            send(ex, 403, "text/plain", "token inválido");
        } else if (file.endsWith(".m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\n" + name + ".ts\n#EXT-X-ENDLIST\n");
        } else {
            send(ex, 200, "video/mp2t", clip());
        }
    }

    /** One second of silent stereo AAC (ADTS) in MPEG-TS: PAT, PMT (stream type 0x0F on PID 0x101), one PES. */
    static byte[] clip() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        section(out, 0x000, new int[]{0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xE1, 0x00});
        section(out, 0x100, new int[]{0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xFF, 0xFF, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00});
        int[] frame = {0xFF, 0xF1, 0x50, 0x80, 0x02, 0x1F, 0xFC, 0x21, 0x00, 0x49, 0x90, 0x02, 0x19, 0x00, 0x23, 0x80};
        long pts = 90000;
        int frames = 43, length = 8 + frames * frame.length;
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        for (int b : new int[]{0, 0, 1, 0xC0, length >> 8, length & 0xFF, 0x80, 0x80, 0x05,
                (int) (0x21 | ((pts >> 29) & 0x0E)), (int) (pts >> 22) & 0xFF, (int) (((pts >> 14) & 0xFE) | 1),
                (int) (pts >> 7) & 0xFF, (int) (((pts << 1) & 0xFE) | 1)}) pes.write(b);
        for (int i = 0; i < frames; i++) for (int b : frame) pes.write(b);
        byte[] payload = pes.toByteArray();
        for (int off = 0, cc = 0; off < payload.length; off += 184, cc++) {
            int n = Math.min(184, payload.length - off);
            out.write(0x47);
            out.write((off == 0 ? 0x40 : 0) | 0x01);
            out.write(0x01);
            out.write((n < 184 ? 0x30 : 0x10) | (cc & 0x0F));
            if (n < 184) {
                out.write(183 - n);
                if (183 - n > 0) out.write(0x00);
                for (int i = 1; i < 183 - n; i++) out.write(0xFF);
            }
            out.write(payload, off, n);
        }
        return out.toByteArray();
    }

    private static void section(ByteArrayOutputStream out, int pid, int[] section) {
        int crc = 0xFFFFFFFF;
        for (int b : section) {
            crc ^= b << 24;
            for (int i = 0; i < 8; i++) crc = (crc << 1) ^ (crc < 0 ? 0x04C11DB7 : 0);
        }
        out.write(0x47);
        out.write(0x40 | (pid >> 8));
        out.write(pid & 0xFF);
        out.write(0x10);
        out.write(0x00);
        for (int b : section) out.write(b);
        for (int s = 24; s >= 0; s -= 8) out.write((crc >>> s) & 0xFF);
        for (int i = 5 + section.length + 4; i < 188; i++) out.write(0xFF);
    }

    // ---------------------------------------------------------------- helpers

    /** Seals as ChannelCipher opens: AES/CBC/PKCS5Padding, key SHA-256(key text), IV first 16 bytes of SHA-256(IV text), Base64. */
    public static String seal(String text, String key, String iv) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(Arrays.copyOf(sha.digest(iv.getBytes(StandardCharsets.UTF_8)), 16)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(str(data, "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac(s)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JsonObject user(String mail) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (mail != null && str(u.getAsJsonObject(), "mail").equalsIgnoreCase(mail.trim())) return u.getAsJsonObject();
        }
        return null;
    }

    private static int device(JsonArray devices, String id) {
        for (int i = 0; i < devices.size(); i++) {
            if (str(devices.get(i).getAsJsonObject(), "id").equals(id)) return i;
        }
        return -1;
    }

    private static LocalDateTime expiry(JsonObject user) {
        return LocalDateTime.parse(str(user, "expiry"), DATE);
    }

    private static boolean expired(JsonObject user) {
        return expiry(user).isBefore(LocalDateTime.now());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String local(String s, String base) {
        return s.replace("{base}", base).replace("{https}", "https://127.0.0.1:" + httpsPort);
    }

    private static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty() || s.startsWith("{")) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void redirect(HttpExchange ex, String location, String cookie) throws Exception {
        ex.getResponseHeaders().add("Location", location);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        send(ex, 302, "text/plain", "");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws Exception {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static SSLContext selfSigned() throws Exception {
        Path store = keyStore = Files.createTempDirectory("stub-backend").resolve("stub.p12");
        char[] pass = "stubpass".toCharArray();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
