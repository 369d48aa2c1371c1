/*
 * Plays stub channels one at a time and checks that each way of resolving a stream URL makes its
 * calls to the stub backend, and that the media fetches carry the channel's headers. Each test
 * logs in afresh, picks a channel by name with index and opens it with open. It then awaits the
 * requests the route should make, named by method, path and header fragments. Edge cases open a
 * one-element list built from a stub channel by with.
 */
package player;

import static player.Play.await;
import static player.Play.index;
import static player.Play.open;
import static player.Play.with;

import android.content.SharedPreferences;

import com.dorridex.tv.Channel;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubBackend;

/** Job 10: each URL route the channel's fields pick resolves through its requests and loads the stream with the channel's headers. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRoutesTest {
    /**
     * User-Agent value the media requests are expected to carry.
     */
    private static final String UA = "DorridexStub/1.0";
    private List<Channel> tv;

    @Before
    public void login() throws Exception {
        // Each test starts from a fresh login and uses the channel list that login returns.
        tv = Play.login();
    }

    @Test
    public void directHlsAndProgressiveStreamsLoadWithTheChannelHeaders() throws Exception {
        open(tv, index(tv, "Canal Directo"));
        // The playlist fetch must carry the UA and a Referer on the stub's plain-HTTP address.
        await("GET /media/directo.m3u8", UA, "Referer=[http://127.0.0.1:");
        // A segment fetch after the playlist shows the player went on from the playlist to its
        // media.
        await("GET /media/directo.ts", UA);
        // A progressive channel has no playlist: its single .ts file is the stream.
        open(tv, index(tv, "Canal Progresivo"));
        await("GET /media/progresivo.ts", UA);
    }

    @Test
    public void cookieRouteSendsTheCookieJsonValueAsHdntl() throws Exception {
        open(tv, index(tv, "Canal Cookie"));
        // The cookie route first fetches a cookie list from the stub, then sends its JSON value as
        // the Hdntl header of the playlist request.
        await("GET /cookie/cookie");
        await("GET /media/cookie.m3u8", UA, "Hdntl=[exp=");
        // An empty cookie list (an unknown mail's sessions) still plays the stream.
        open(Collections.singletonList(with(tv.get(index(tv, "Canal Cookie")), "cookie", "/sesiones_activas")), 0);
        await("GET /sesiones_activas");
        // With no cookie to read, the header is still sent, holding the literal null.
        await("GET /media/cookie.m3u8", UA, "Hdntl=[null]");
    }

    @Test
    public void pageScanRouteLoadsTheHttpsLinkOfThePage() throws Exception {
        open(tv, index(tv, "Canal Web"));
        // The page is fetched over plain HTTP and scanned for the stream link.
        await("GET /web/pagina");
        // The page links the stub's https listener only: this load went through TLS.
        await("GET /media/pagina.m3u8", UA, "Host=[127.0.0.1:" + StubBackend.httpsPort + "]");
    }

    @Test
    public void xauthRouteFollowsBothRedirectsAndSendsTheSessionCookie() throws Exception {
        open(tv, index(tv, "Canal Xauth"));
        // The first hop carries the route's token; the playlist is reached only after the stub's
        // redirects.
        await("GET /xauth2/xauth?t=", "xauth-stub-token");
        // The session cookie picked up along the redirects goes with the playlist request.
        await("GET /media/xauth.m3u8", UA, "Cookie=[xsess=");
        // A stream that does not redirect plays as it is, with no session cookie.
        open(Collections.singletonList(with(tv.get(index(tv, "Canal Xauth")), "uri", "/media/directo.m3u8")), 0);
        await("GET /media/directo.m3u8", UA, "Cookie=[]");
    }

    @Test
    public void tokenCheckRouteSignsTheStreamAtTheCdn() throws Exception {
        open(tv, index(tv, "Canal Check"));
        await("GET /token/check");
        // The signing call to the CDN is authorised with a bearer token, and the signed hdnts
        // query then appears on the playlist URL.
        await("GET /cdn/sign?path=", "Bearer ey");
        await("GET /media/check.m3u8?hdnts=exp=", UA);
    }

    @Test
    public void deviceTokenRoutePlaysTheLinkThePlayEndpointGivesAndDropsARejectedCachedToken() throws Exception {
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("jwt_cache_now", 0);
        // Plants a forged token with a stored expiry in the token cache, so the first play request
        // goes out with that cached token.
        cache.edit().putString("jwt", "forged").putLong("exp", 4102444800L).commit();
        open(tv, index(tv, "Canal Now"));
        await("POST /mobile/contents/play", "Bearer forged");
        // The stub rejects the forged token and the player must drop it from the cache, or the
        // next open would send it again.
        Play.until(() -> !cache.contains("jwt"));
        open(tv, index(tv, "Canal Now"));
        // Without a cached token the route fetches a new one, sends it with the device id to the
        // play endpoint and loads the link that endpoint returns.
        await("GET /token/now");
        await("POST /mobile/contents/play", "stub-device-uuid-0001", "Bearer ey");
        await("GET /media/now-canal.m3u8", UA);
    }

    @Test
    public void locationRouteRewritesTheStreamOntoTheRedirectsTokenPath() throws Exception {
        open(tv, index(tv, "Canal Location"));
        await("GET /location/lugar");
        // The playlist is requested under the token path from the redirect, one starting /tok_.
        await("/live/location.m3u8", "GET /tok_", UA);
        await("/live/location.ts", "GET /tok_"); // the stub serves the segment's list only for the right token
    }

    @Test
    public void m3utsRoutePlaysTheGeneratedStream() throws Exception {
        open(tv, index(tv, "Canal M3UTS"));
        // The stream is first generated by a POST, then its index playlist is played.
        await("POST /stream/gen/m3uts-canal");
        await("GET /m3uts/m3uts-canal/index.m3u8", UA);
    }
}
