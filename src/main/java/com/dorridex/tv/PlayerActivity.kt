package com.dorridex.tv

import android.content.pm.ActivityInfo
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.core.AppServices
import app.core.ChannelCipher
import app.ui.AppToast
import app.ui.AuthHeaderInterceptor
import app.ui.CookieHandler
import app.ui.CookieResultHandler
import app.ui.JsonArrayRequest
import app.ui.JsonResponseListener
import app.ui.PageScanErrorListener
import app.ui.PageScanListener
import app.ui.PlatformHostnameVerifier
import app.ui.PlayerControlsListener
import app.ui.PlayerEventListener
import app.ui.PlayerKeyListener
import app.ui.PlayerVisibilityListener
import app.ui.TokenErrorListener
import app.ui.TokenResponseListener
import app.ui.UserSessionCallback
import app.ui.SimpleStringRequest
import app.ui.ContentUrlInvoker
import app.ui.resolveRedirect
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.launch
import app.task.TaskRunnable
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class PlayerActivity : AppCompatActivity() {

    var player: ExoPlayer? = null
    var playerView: StyledPlayerView? = null
    var currentIndex = 0
    var channelList: List<Channel>? = null
    var controlsRoot: LinearLayout? = null

    var controlsVisible = false
    private var selectTracksButton: ImageView? = null

    companion object {
        fun mergeJsonParams(base: String?, extra: Map<String, String>): String {
            val jsonBase = JSONObject()

            // 1. Procesar el base si no es nulo ni vacío
            base?.takeIf { it.isNotEmpty() }?.let {
                try {
                    val baseObj = JSONObject(it)
                    val keys = baseObj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        jsonBase.put(key, baseObj.getString(key))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 2. Añadir los nuevos parámetros
            extra.forEach { (key, value) ->
                jsonBase.put(key, value)
            }

            return jsonBase.toString()
        }

        fun rewriteUrlWithBase(urlLocation: String, urlPlayStreamUri: String): String {
            try {
                // Buscar "/tok_"
                val tokenStart = urlLocation.indexOf("/tok_")
                if (tokenStart == -1) return urlPlayStreamUri

                // Buscar el "/" siguiente después de "tok_xxxx"
                val tokenEnd = urlLocation.indexOf("/", tokenStart + 5)
                if (tokenEnd == -1) return urlPlayStreamUri

                // URL base hasta antes del segundo "/"
                val baseUrl = urlLocation.substring(0, tokenEnd)

                // Buscar el primer "/live/" o "/out/v1/" en urlPlayStreamUri
                val liveIndex = urlPlayStreamUri.indexOf("/live/")
                val outIndex = urlPlayStreamUri.indexOf("/out/v1/")

                val splitIndex = when {
                    liveIndex != -1 -> liveIndex
                    outIndex != -1 -> outIndex
                    else -> return urlPlayStreamUri // si no encuentra nada, lo deja igual
                }

                // Tomar el resto de la URL desde live/ o out/v1/
                val rest = urlPlayStreamUri.substring(splitIndex)

                // Devolver base + resto
                return baseUrl + rest
            } catch (e: Exception) {
                e.printStackTrace()
                return urlPlayStreamUri
            }
        }

        fun getJwtExp(token: String): Long {
            return try {
                val cleanToken = token.replace("Bearer ", "").trim()
                val parts = cleanToken.split(".")
                if (parts.size < 2) return 0L

                val payloadJson = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP))
                val payloadObj = JSONObject(payloadJson)

                payloadObj.optLong("exp", 0L) // devuelve 0 si no existe
            } catch (e: Exception) {
                Log.e("JWT", "Error leyendo exp", e)
                0L
            }
        }

        fun getJwtExpiry(token: String): Long {
            return try {
                // Remover "Bearer " si lo tiene
                val cleanToken = token.replace("Bearer ", "").trim()

                // Decodificar el token completo
                val payloadJson = String(Base64.decode(cleanToken, Base64.URL_SAFE or Base64.NO_WRAP))

                // Parsear JSON
                val payloadObj = JSONObject(payloadJson)

                // Obtener "expiry" y convertir a long
                payloadObj.optString("expiry", "0").toLong()
            } catch (e: Exception) {
                Log.e("JWT", "Error leyendo expiry", e)
                0L
            }
        }
    }

    var countdownCancelled = false

    var jwtToken: String? = null
    var jwtExpiry: Long = 0L
    private val tokenRefreshMarginSeconds = 30

    var jwtTokenNow: String? = null
    var jwtTokenNowExpiry: Long = 0L
    private val tokenNowRefreshMarginSeconds = 30

    var loadingView: LottieAnimationView? = null

    var favoritesButton: ImageView? = null

    override fun onBackPressed() {

        cancelNextEpisodeCountdown()

        player?.let {
            it.stop()
            it.playWhenReady = false
        }

        super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        /* ---------- cargar token desde SharedPreferences ---------- */
        val prefs = getSharedPreferences("jwt_cache", MODE_PRIVATE)
        jwtToken = prefs.getString("jwt", null)
        jwtExpiry = prefs.getLong("exp", 0L)
        Log.d("JWT", "Token cargado desde SharedPreferences exp=$jwtExpiry")

        /* ---------- cargar token desde SharedPreferences ---------- */
        val prefsNow = getSharedPreferences("jwt_cache_now", MODE_PRIVATE)
        jwtTokenNow = prefsNow.getString("jwt", null)
        jwtTokenNowExpiry = prefsNow.getLong("exp", 0L)
        Log.d("JWT NOW", "Token cargado desde SharedPreferences exp=$jwtTokenNowExpiry")

        // Obtener referencia al LottieProgressBar
        loadingView = findViewById(R.id.loadingProgress)

        // 2. Inicializar el botón de modo de redimensión
        val btnResize = findViewById<ImageView>(R.id.btnChangeResizeMode)

        btnResize.setOnClickListener {
            playerView?.let { it.resizeMode = (it.resizeMode + 1) % 5 }
        }

        val btnBack = findViewById<ImageView>(R.id.VolverAtras)
        btnBack.setOnClickListener { onBackPressed() }

        // Mantener pantalla encendida
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        playerView = findViewById(R.id.player_view)

        selectTracksButton = findViewById(R.id.select_tracks_button)

        channelList = PlayerData.channelList.toList() // own copy: a player that closes clears PlayerData
        currentIndex = intent.getIntExtra("position", 0)

        controlsRoot = findViewById(R.id.controls_root)

        val listCanalButton = findViewById<ImageView>(R.id.list_canales_button)
        listCanalButton.setOnClickListener(PlayerControlsListener(this, 4))

        val cambiarCanalButton = findViewById<ImageView>(R.id.cambiar_canal_button)
        cambiarCanalButton.setOnClickListener {
            playNextChannel()
        }

        val anteriorCanalButton = findViewById<ImageView>(R.id.anterior_canal_button)
        anteriorCanalButton.setOnClickListener {
            playPreviousChannel()
        }

        player?.addListener(PlayerEventListener(this, 2))
        // Any key on the player view cancels the next-episode countdown
        playerView?.setOnKeyListener(PlayerKeyListener(this))

        selectTracksButton?.setOnClickListener {
            player?.let {
                PlayerControlsListener(this, 0).onClick(selectTracksButton)
            } ?: Toast.makeText(this, "Player no inicializado", Toast.LENGTH_SHORT).show()
        }

        favoritesButton = findViewById(R.id.favoritos_button)
        favoritesButton?.setOnClickListener {
            val channel = channelList?.getOrNull(currentIndex) ?: return@setOnClickListener
            val prefs = getSharedPreferences("favoritos", MODE_PRIVATE)
            val gson = Gson()
            val json = prefs.getString("lista", null)
            val type = object : com.google.gson.reflect.TypeToken<MutableList<Channel>>() {}.type
            val list: MutableList<Channel> = try {
                gson.fromJson(json, type) ?: mutableListOf()
            } catch (e: Exception) {
                mutableListOf()
            }
            val isFavorite = list.any { it.uri == channel.uri }
            val newList = if (isFavorite) {
                list.filter { it.uri != channel.uri }.toMutableList()
            } else {
                list.toMutableList().also { it.add(channel) }
            }
            val newJson = gson.toJson(newList)
            prefs.edit { putString("lista", newJson) }
            // ✅ Actualiza el ícono de corazón según el resultado
            if (isFavorite) {
                Toast.makeText(this, "Eliminado de favoritos", Toast.LENGTH_SHORT).show()
                favoritesButton?.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                ) // Icono original
            } else {
                Toast.makeText(this, "Agregado a favoritos", Toast.LENGTH_SHORT).show()
                favoritesButton?.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.category_focused_color
                    )
                ) // Color seleccionado
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerData.clear()
    }

    // StyledPlayerView takes D-pad keys itself, so every key passes the player's key listener first.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        PlayerKeyListener(this).onKey(playerView, event.keyCode, event) || super.dispatchKeyEvent(event)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                playNextChannel()
                return true
            }
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                playPreviousChannel()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun playNextChannel() {
        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        if (channelList.isNullOrEmpty()) return
        currentIndex = (currentIndex + 1) % channelList!!.size
        val channel = channelList!![currentIndex]
        playChannel(channel.uri, channel.drm_license_url, channel.drm_scheme, channel.name, channel.cookie, channel.xauth, channel.web, channel.headers, channel.check, channel.device_uuid, channel.token_now, channel.cdn_url, channel.location_url, channel.mgm)
    }

    fun playPreviousChannel() {
        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        if (channelList.isNullOrEmpty()) return
        currentIndex = if (currentIndex - 1 < 0) channelList!!.size - 1 else currentIndex - 1
        val channel = channelList!![currentIndex]
        playChannel(channel.uri, channel.drm_license_url, channel.drm_scheme, channel.name, channel.cookie, channel.xauth, channel.web, channel.headers, channel.check, channel.device_uuid, channel.token_now, channel.cdn_url, channel.location_url, channel.mgm)
    }

    private fun updateFavoriteIcon() {
        val channel = channelList?.getOrNull(currentIndex) ?: return
        val prefs = getSharedPreferences("favoritos", MODE_PRIVATE)
        val json = prefs.getString("lista", null)
        val gson = Gson()
        val type = object : com.google.gson.reflect.TypeToken<List<Channel>>() {}.type
        val list: List<Channel> = try {
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        val isFavorite = list.any { it.uri == channel.uri }
        favoritesButton?.setColorFilter(
            if (isFavorite)
                getColor(R.color.category_focused_color)
            else
                getColor(R.color.white)
        )
    }

    // Reproduce un canal: descifra sus datos y elige cómo resolver la URL del stream
    fun playChannel(
        uri: String?,
        drmLicenseUrl: String?,
        drmScheme: String?,
        name: String?,
        cookie: String?,
        xauth: String?,
        web: String?,
        headers: String?,
        check: String?,
        deviceUuid: String?,
        tokenNow: String?,
        cdnUrl: String?,
        locationUrl: String?,
        mgm: String?
    ) {
        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        updateFavoriteIcon()
        player?.stop()

        val mgmValue = mgm ?: ""
        val headersParams = ChannelCipher.open(this, headers ?: "").takeIf { it.isNotEmpty() } ?: ""
        val url = ChannelCipher.open(this, uri ?: "").takeIf { it.isNotEmpty() } ?: ""
        val drmKey = ChannelCipher.open(this, drmLicenseUrl ?: "").takeIf { it.isNotEmpty() } ?: ""
        val xauthUrl = ChannelCipher.open(this, xauth ?: "").takeIf { it.isNotEmpty() } ?: ""
        val webUrl = ChannelCipher.open(this, web ?: "").takeIf { it.isNotEmpty() } ?: ""
        val cookieUrl = ChannelCipher.open(this, cookie ?: "").takeIf { it.isNotEmpty() } ?: ""
        val urlCheck = ChannelCipher.open(this, check ?: "").takeIf { it.isNotEmpty() } ?: ""
        val deviceUUID = ChannelCipher.open(this, deviceUuid ?: "").takeIf { it.isNotEmpty() } ?: ""
        val tokenNowUrl = ChannelCipher.open(this, tokenNow ?: "").takeIf { it.isNotEmpty() } ?: ""
        val cdn = ChannelCipher.open(this, cdnUrl ?: "").takeIf { it.isNotEmpty() } ?: ""
        val locationStream = ChannelCipher.open(this, locationUrl ?: "").takeIf { it.isNotEmpty() } ?: ""

        if (mgmValue == "m3uts") {
            requestM3utsUrl(url) { resolvedUrl ->
                runOnUiThread {
                    playMediaSource(resolvedUrl, drmKey, drmScheme, name, headersParams)
                }
            }
            return
        }
        if (urlCheck.isNotEmpty()) {
            requestTokenThen(url, cdn, urlCheck) { token ->
                playMediaSource(token, drmKey, drmScheme, name, headersParams)
            }
            return
        }
        if (locationStream.isNotEmpty()) {
            lifecycleScope.launch {
                val urlFinal = rewriteUrlWithBase(resolveRedirect(locationStream) ?: locationStream, url)
                playMediaSource(urlFinal, drmKey, drmScheme, name, headersParams)
            }
            return
        }
        if (deviceUUID.isNotEmpty()) {
            requestNowTokenThen(url, deviceUUID, tokenNowUrl) { auth ->
                playMediaSource(auth, drmKey, drmScheme, name, headersParams)
            }
            return
        }
        if (cookieUrl.isNotEmpty()) {
            val handler = CookieHandler(1, this, headersParams, url, drmKey, drmScheme, name)
            val onSuccess = JsonResponseListener(0, handler)
            val onError = JsonResponseListener(1, handler)
            val request = JsonArrayRequest(0, cookieUrl, null, onSuccess, onError)
            AppServices.requestQueue(this).add(request)
            return
        }
        if (webUrl.isNotEmpty() && url.contains(webUrl)) {
            scanPageForStream(url, name, headersParams)
            return
        }
        if (xauthUrl.isNotEmpty()) {
            val onCookieReady = CookieResultHandler(1, this, xauthUrl, headersParams, drmKey, drmScheme, name)
            Thread(TaskRunnable(xauthUrl, url, this, onCookieReady, 4)).start()
            return
        }
        playMediaSource(url, drmKey, drmScheme, name, headersParams)
    }

    // ✅ Central function to play media (used for direct URLs or after cookie/token)
    fun playMediaSource(url: String, keyId: String, drmScheme: String?, title: String?, jsonParams: String?) {

        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        if (player == null) {
            val builder = ExoPlayer.Builder(this)
            val trackSelector = DefaultTrackSelector(this)
            builder.setTrackSelector(trackSelector)
            val loadControl = DefaultLoadControl()
            builder.setLoadControl(loadControl)
            player = builder.build()
            player!!.addListener(PlayerEventListener(this, 0))
            player!!.addListener(PlayerEventListener(this, 1))
            player!!.addListener(PlayerEventListener(this, 2))
        }
        val titulo: TextView = findViewById(R.id.title_in_player)
        titulo.text = title

        val jsonString = jsonParams ?: ""
        val paramsMap = mutableMapOf<String, String>()
            try {
                val jsonObj = JSONObject(jsonString)
                val keys = jsonObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    paramsMap[key] = jsonObj.getString(key)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        // 1️⃣ Cifrar xauth
        val xauth = ChannelCipher.seal(
            this,
            UserSessionCallback.getInstance(this).getUser()
        )

        // 2️⃣ Cifrar deviceID
        val rawId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceID = ChannelCipher.seal(this, rawId)

        // 3️⃣ Sin headers válidos no se reproduce
        if (xauth.isEmpty() || deviceID.isEmpty()) {
            Log.e("Authentication", "No se pudo cifrar xauth o deviceID")
            return
        }

        // 4️⃣ Header combinado
        val combinedHeader = "$xauth|$deviceID"

        val client = OkHttpClient.Builder()
            .hostnameVerifier(PlatformHostnameVerifier(0))
            .addInterceptor(AuthHeaderInterceptor(combinedHeader))
            .build()

        val httpDataSourceFactory = OkHttpDataSource.Factory(client)
        httpDataSourceFactory.setDefaultRequestProperties(paramsMap)

        val drmSessionManager = if (drmScheme.equals("clearkey", ignoreCase = true) && keyId.isNotEmpty()) {
            val drm = HashMap<String, String>()
            val loadErrorPolicy = DefaultLoadErrorHandlingPolicy()
            val keyBytes = keyId.toByteArray(Charsets.UTF_8)
            val drmCallback = LocalMediaDrmCallback(keyBytes)
            DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setKeyRequestParameters(drm).setMultiSession(false)
                .setUseDrmSessionsForClearContent(*intArrayOf()).setPlayClearSamplesWithoutKeys(false)
                .setLoadErrorHandlingPolicy(loadErrorPolicy).build(drmCallback)
        } else null

        // Construcción del MediaItem a partir de la URL
        val mediaItem = MediaItem.fromUri(url)

        // Fuente según el tipo de stream: DASH, HLS o progresivo
        val mediaSource: MediaSource
        if (url.contains(".mpd", ignoreCase = true)) {
            val factory = DashMediaSource.Factory(httpDataSourceFactory)
            if (drmSessionManager != null) {
                factory.setDrmSessionManagerProvider { drmSessionManager }
            }
            mediaSource = factory.createMediaSource(mediaItem)
        } else if (url.contains(".m3u8", ignoreCase = true)) {
            mediaSource = HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem)
        } else {
            val extractorsFactory = DefaultExtractorsFactory()
            mediaSource = ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory).createMediaSource(mediaItem)
        }

        playerView!!.setPlayer(player)
        playerView!!.setControllerShowTimeoutMs(2000)

        player!!.setMediaSource(mediaSource)

        loadingView?.visibility = View.VISIBLE
        player!!.prepare()
        player!!.playWhenReady = true
    }

    private fun requestTokenThen(
        streamUrl: String?,
        urlAuth: String?,
        requestTokenUrl: String?,   // URL para pedir el token
        onTokenReady: (String) -> Unit
    ) {
        val tokenReceiver = ContentUrlInvoker(onTokenReady, streamUrl, urlAuth, this)
        synchronized(this) { // THREAD SAFE
            val nowSeconds = System.currentTimeMillis() / 1000

            // ✅ Usar token en cache si aún vale
            if (jwtToken != null && jwtExpiry > nowSeconds + tokenRefreshMarginSeconds) {
                Log.d("JWT", "Cache HIT → válido hasta $jwtExpiry")
                tokenReceiver.invoke(jwtToken!!)
                return
            }

            // ❌ No hay token o expiró → pedir nuevo
            Log.d("JWT", "Cache MISS → solicitando nuevo token")

            val tokenRequest = SimpleStringRequest(
                requestTokenUrl,
                TokenResponseListener(5, tokenReceiver, this),
                TokenErrorListener(12, tokenReceiver)
            )
            AppServices.requestQueue(this).add(tokenRequest)
        }
    }

    private fun requestNowTokenThen(
        streamUrl: String?,
        deviceUuid: String?,
        tokenUrl: String?,
        onTokenReady: (String) -> Unit
    ) {
        val tokenReceiver = ContentUrlInvoker(onTokenReady, this, streamUrl, deviceUuid)
        val nowSeconds = System.currentTimeMillis() / 1000

        // ✅ Usar token en cache si aún vale
        if (jwtTokenNow != null && jwtTokenNowExpiry > nowSeconds + tokenNowRefreshMarginSeconds) {
            Log.d("JWT NOW", "Cache HIT → válido hasta $jwtTokenNowExpiry")
            tokenReceiver.invoke(jwtTokenNow!!)
            return
        }

        // ❌ No hay token o expiró → pedir nuevo
        Log.d("JWT NOW", "Cache MISS → solicitando nuevo token")

        val request = SimpleStringRequest(
            tokenUrl,
            TokenResponseListener(4, tokenReceiver, this),
            TokenErrorListener(11, tokenReceiver)
        )
        AppServices.requestQueue(this).add(request)
    }

    private fun requestM3utsUrl(id: String, onUrlReady: (String) -> Unit) {
        val postUrl = "${app.core.ApiUrls.M3UTS_URL}$id"
        val device = "DEVICE_ID_PLACEHOLDER"

        Log.d("M3UTS", "Solicitando URL para ID: $id")

        val formBody = FormBody.Builder()
            .add("id", id)
            .add("cast", "false")
            .add("device", device)
            .add("code", "")
            .build()

        val request = Request.Builder()
            .url(postUrl)
            .post(formBody)
            .header("Connection", "Keep-Alive")
            .header("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 7.1.2; SM-N976N Build/QP1A.190711.020)")
            .build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    return
                }
                val responseBody = response.body?.string()

                try {
                    val jsonObject = JSONObject(responseBody ?: "")
                    val result = jsonObject.getJSONObject("result")
                    val protocolUrl = result.getString("protocol_url") + "/index.m3u8"

                    // ✅ El final del flujo siempre regresa al hilo principal
                    Handler(Looper.getMainLooper()).post {
                        onUrlReady(protocolUrl)
                    }

                } catch (e: Exception) {
                }
            }
        })
    }

    private val httpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .build()

    // Manejar reproducción

    override fun onStart() {
        super.onStart()

        val sessionStore: UserSessionCallback = UserSessionCallback.getInstance(applicationContext)

        val usuario = sessionStore.getUser()
        if (usuario.isNullOrEmpty() || usuario == "null") {
            AppToast.make(
                Toast.LENGTH_SHORT,
                this,
                "Usuario no encontrado. No se puede iniciar el reproductor.",
            ).show()
            onBackPressed()
            return
        }

        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            // 🔒 Cierra la app si se detecta una herramienta no permitida
            val toolAgain = AppServices.findHookingTool(this)
            if (toolAgain != null) {
                Toast.makeText(this, "No permitido $toolAgain, deja de seguir intentando.", Toast.LENGTH_LONG).show()
                finishAffinity()
            } else {

                // Configurar indicador y listener ANTES de iniciar la reproducción
                updateFavoriteIcon()

                playerView?.setControllerVisibilityListener(PlayerVisibilityListener(this))

                val url = ChannelCipher.open(this, intent.getStringExtra("url") ?: "")
                val drmKey = ChannelCipher.open(this, intent.getStringExtra("drm_licence_uri") ?: "")
                val title = intent.getStringExtra("titulo") ?: ""
                val drmScheme = intent.getStringExtra("drm_scheme") ?: ""
                val webUrl = ChannelCipher.open(this, intent.getStringExtra("web") ?: "")
                val xauth = ChannelCipher.open(this, intent.getStringExtra("xauth") ?: "")
                val cookie = ChannelCipher.open(this, intent.getStringExtra("cookie") ?: "")
                val urlCheck = ChannelCipher.open(this, intent.getStringExtra("check") ?: "")
                val deviceUUID = ChannelCipher.open(this, intent.getStringExtra("device_uuid") ?: "")
                val tokenNow = ChannelCipher.open(this, intent.getStringExtra("token_now") ?: "")
                val cdnUrl = ChannelCipher.open(this, intent.getStringExtra("cdn_url") ?: "")
                val headersParams = ChannelCipher.open(this, intent.getStringExtra("headers") ?: "").takeIf { it.isNotEmpty() } ?: "{}"
                val locationStream = ChannelCipher.open(this, intent.getStringExtra("location_url") ?: "")
                val mgm = intent.getStringExtra("mgm") ?: ""

                if (mgm == "m3uts") {
                    // Resuelve la URL del stream a partir del ID
                    requestM3utsUrl(url) { resolvedUrl ->
                        runOnUiThread {
                            playMediaSource(
                                url = resolvedUrl,
                                keyId = drmKey,
                                drmScheme = drmScheme,
                                title = title,
                                jsonParams = headersParams
                            )
                        }
                    }
                } else if (urlCheck.isNotEmpty()) {
                    requestTokenThen(url, cdnUrl, urlCheck) { token ->
                        playMediaSource(
                            url = token,
                            keyId = drmKey,
                            drmScheme = drmScheme,
                            title = title,
                            jsonParams = headersParams
                        )
                    }
                } else if (locationStream.isNotEmpty()) {
                    lifecycleScope.launch {
                        val urlFinal = rewriteUrlWithBase(resolveRedirect(locationStream) ?: locationStream, url)

                        playMediaSource(
                            url = urlFinal,
                            keyId = drmKey,
                            drmScheme = drmScheme,
                            title = title,
                            jsonParams = headersParams
                        )
                    }
                } else if (deviceUUID.isNotEmpty()) {
                    requestNowTokenThen(url, deviceUUID, tokenNow) { auth ->
                        playMediaSource(
                            url = auth,
                            keyId = drmKey,
                            drmScheme = drmScheme,
                            title = title,
                            jsonParams = headersParams
                        )
                    }
                } else if (cookie.isNotEmpty()) {
                    val handler = CookieHandler(0, this, headersParams, url, drmKey, drmScheme, title)
                    val onSuccess = JsonResponseListener(0, handler)
                    val onError = JsonResponseListener(1, handler)
                    val request = JsonArrayRequest(
                        0,
                        cookie,
                        null,
                        onSuccess,
                        onError
                    )
                    AppServices.requestQueue(this).add(request)
                } else if (webUrl.isNotEmpty() && url.contains(webUrl)) {
                    // Si es una página web, extraer el enlace de stream
                    scanPageForStream(url, title, headersParams)
                } else if (xauth.isNotEmpty()) {
                    val onCookieReady = CookieResultHandler(0, this, xauth, headersParams, drmKey, drmScheme, title)
                    Thread(TaskRunnable(xauth, url, this, onCookieReady, 4)).start()
                } else {
                    playMediaSource(url, drmKey, drmScheme, title, headersParams)
                }
            }

            // Reanuda la superficie GL si el reproductor la usa
            val surface = playerView?.videoSurfaceView
            if (surface is GLSurfaceView) {
                surface.onResume()
            }
        }
    }

    private fun scanPageForStream(url: String, title: String?, jsonParams: String) {
        val regex = Regex("https://[^\"'\\s]+?\\.(m3u8|mpd|mp4|mkv)[^\"'\\s]*")
        val listener = PageScanListener(regex, this, title, jsonParams)

        val request = SimpleStringRequest(url, listener, PageScanErrorListener(17))
        AppServices.requestQueue(this).add(request)
    }

    override fun onResume() {
        super.onResume()

        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            val surface = playerView?.videoSurfaceView
            if (surface is GLSurfaceView) {
                surface.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        cancelNextEpisodeCountdown()
    }

    var countdownTimer: android.os.CountDownTimer? = null

    fun cancelNextEpisodeCountdown() {
        countdownCancelled = true
        countdownTimer?.cancel()
        countdownTimer = null

        findViewById<TextView>(R.id.nextEpisodeCountdown)?.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()

        // 🔒 Cierra la app si se detecta una herramienta no permitida
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        val current = player
        if (current != null) {
            current.playWhenReady = current.playWhenReady

            // Liberar el reproductor
            current.release()
            player = null
        }

        cancelNextEpisodeCountdown()

    }

}
