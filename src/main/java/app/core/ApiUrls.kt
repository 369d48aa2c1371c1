package app.core

/**
 * The backend's addresses. [BASE_URL] is the one setting: it points at this machine (the stub
 * backend in stubs/; system property "dorridex.api", default http://127.0.0.1:8080). Setting it
 * derives every address below again, so tests set it to the in-process stub's port before use.
 */
object ApiUrls {
    @JvmField var LOGIN = ""
    @JvmField var SESSIONES_ACTIVAS = ""
    @JvmField var ELIMINAR_DEVICES = ""
    @JvmField var CERRAR_DEVICES = ""
    @JvmField var removeDeviceUrl = ""
    @JvmField var verifyDateUrl = ""
    @JvmField var verifyDeviceUrl = ""
    @JvmField var LISTA_TV = ""
    @JvmField var LISTA_MOVIES = ""
    @JvmField var LISTA_SERIES = ""
    @JvmField var VERSION_URL = ""
    @JvmField var PLAY_URL = ""
    @JvmField var M3UTS_URL = ""

    @JvmStatic
    var BASE_URL: String = ""
        set(value) {
            field = value
            LOGIN = "$value/login"
            SESSIONES_ACTIVAS = "$value/sesiones_activas"
            ELIMINAR_DEVICES = "$value/eliminar_devices"
            CERRAR_DEVICES = "$value/cerrar_devices"
            removeDeviceUrl = "$value/remove_device"
            verifyDateUrl = "$value/verify_date"
            verifyDeviceUrl = "$value/verify_device"
            LISTA_TV = "$value/lista_tv"
            LISTA_MOVIES = "$value/lista_movies"
            LISTA_SERIES = "$value/lista_series"
            VERSION_URL = "$value/version"
            PLAY_URL = "$value/mobile/contents/play"
            M3UTS_URL = "$value/stream/gen/"
        }

    init {
        BASE_URL = System.getProperty("dorridex.api", "http://127.0.0.1:8080")
    }
}
