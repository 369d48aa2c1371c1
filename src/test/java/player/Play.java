package player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.core.ApiUrls;
import app.core.ChannelCipher;

import com.dorridex.tv.Category;
import com.dorridex.tv.Channel;
import com.dorridex.tv.PlayerActivity;
import com.dorridex.tv.PlayerData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.StubBackend;
import support.Backend;

/** Logs ana@stub.test in through Login, loads her lists from the stub and opens channels as the lists do. */
final class Play {
    private Play() {
    }

    /** Logs in; returns the channels of the first channel category ("Directos"), as sealed as the app holds them. */
    static List<Channel> login() throws Exception {
        Backend.start();
        StubBackend.log.clear();
        Backend.login("ana@stub.test");
        return list(ApiUrls.LISTA_TV, "tv_full").get(0).getLista();
    }

    /** A list of the logged-in user as the backend serves it. */
    static List<Category> list(String url, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("usuario=ana%40stub.test&android_id=" + Backend.DEVICE_ID + "&lista=" + name).getBytes(StandardCharsets.UTF_8));
        }
        return Arrays.asList(new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), Category[].class));
    }

    /** Opens channel pos of the list the way app.ui.ChannelClickListener does (a series' episode also says esSerie). */
    static ActivityController<PlayerActivity> open(List<Channel> list, int pos, boolean serie) {
        PlayerData.INSTANCE.setChannels(list);
        Channel c = list.get(pos);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", c.getUri()).putExtra("drm_licence_uri", c.getDrm_license_url())
                .putExtra("drm_scheme", c.getDrm_scheme()).putExtra("titulo", c.getName()).putExtra("position", pos)
                .putExtra("prot", c.getProt()).putExtra("web", c.getWeb()).putExtra("cookie", c.getCookie())
                .putExtra("xauth", c.getXauth()).putExtra("agente", c.getAgente()).putExtra("headers", c.getHeaders())
                .putExtra("check", c.getCheck()).putExtra("cdn_url", c.getCdn_url()).putExtra("device_uuid", c.getDevice_uuid())
                .putExtra("token_now", c.getToken_now()).putExtra("location_url", c.getLocation_url()).putExtra("mgm", c.getMgm());
        if (serie) i.putExtra("esSerie", true);
        return Robolectric.buildActivity(PlayerActivity.class, i).setup();
    }

    static ActivityController<PlayerActivity> open(List<Channel> list, int pos) {
        return open(list, pos, false);
    }

    /** The channel with one field sealed to a stub path instead. */
    static Channel with(Channel channel, String field, String path) {
        JsonObject o = new Gson().toJsonTree(channel).getAsJsonObject();
        o.addProperty(field, ChannelCipher.seal(RuntimeEnvironment.getApplication(), ApiUrls.getBASE_URL() + path));
        return new Gson().fromJson(o, Channel.class);
    }

    static int index(List<Channel> list, String name) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getName().equals(name)) return i;
        throw new AssertionError("no channel " + name);
    }

    /** Runs the main looper, the clock going on, until the condition holds (playback needs the clock). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Waits (running the main looper) until the stub has logged a request holding every part; returns it. */
    static String await(String... parts) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> log;
            synchronized (StubBackend.log) {
                log = new ArrayList<>(StubBackend.log);
            }
            next:
            for (String line : log) {
                for (String p : parts) if (!line.contains(p)) continue next;
                return line;
            }
        }
        fail("the stub got no request with " + Arrays.toString(parts) + "; it got " + StubBackend.log);
        return null;
    }
}
