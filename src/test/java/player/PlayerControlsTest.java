package player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorridex.tv.Channel;
import com.dorridex.tv.PlayerActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    @Test
    public void probe() throws Exception {
        List<Channel> tv = Play.login();
        PlayerActivity a = Play.open(tv, 0).get();
        Play.await("GET /media/directo.ts");
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
            System.out.println("PROBE state=" + a.getPlayer().getPlaybackState() + " groups=" + a.getPlayer().getCurrentTracks().getGroups().size()
                + " pos=" + a.getPlayer().getCurrentPosition() + " err=" + a.getPlayer().getPlayerError());
        }
    }
}
