/*
 * Hosts the main screen: it reads the installed package's version, exits early if AppServices
 * reports a tool name, then builds one of two UIs depending on orientation. Portrait binds image
 * icons and a gradient title, while landscape goes fullscreen and binds text buttons inside a
 * BrowseFrameLayout. Both layouts start on TvFragment and route every click through
 * MainNavClickListener with a numeric code. The fragment container is shared by showFragment,
 * openSearch and refreshLists: they replace, inspect or reload whichever content fragments are
 * attached. onResume removes a view queued in pendingView once pendingViewRemoval is set.
 */
package com.dorridex.tv

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.leanback.widget.BrowseFrameLayout
import app.core.ApiClient
import app.core.AppServices
import app.dispatch.Dispatcher
import app.task.BackgroundTask
import app.ui.AppToast
import app.ui.GradientText
import app.ui.MainNavClickListener
import app.ui.MultiPurposeCallback
import com.dorridex.tv.AdapterBuscador.BuscarActivity

class MainActivity : Verificaciones() {
    /**
     * Landscape-only views. They stay unassigned in portrait, so reading any of them there throws
     * UninitializedPropertyAccessException.
     */
    lateinit var browse: BrowseFrameLayout
    lateinit var fragmentContainer: FrameLayout
    lateinit var btnTv: TextView
    lateinit var btnMovies: TextView
    lateinit var btnSeries: TextView
    lateinit var btnActualizar: TextView
    lateinit var btnFavoritos: TextView
    lateinit var btnBuscador: TextView
    lateinit var btnConfiguracion: TextView

    // Datos del paquete instalado
    var versionCode: Int = 0
    /**
     * Set outside this class. onResume acts on it and clears it, detaching pendingView from its
     * parent at most once per request.
     */
    var pendingViewRemoval: Boolean = false
    var pendingView: View? = null
    var appPackageName: String = ""
    var versionName: String = ""

    /**
     * Portrait-only views. Like the landscape fields above, they are only initialised when their
     * orientation branch runs.
     */
    lateinit var menuIconOne: ImageView
    lateinit var menuIconTwo: ImageView
    lateinit var menuIconThree: ImageView
    lateinit var favoritesIcon: ImageView
    lateinit var menuIconFour: ImageView
    lateinit var settingsIcon: ImageView
    lateinit var searchContainer: FrameLayout

    // Buscador
    fun openSearch() {
        // Looks only at the fragment currently in the container, not at every attached fragment.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // With no fragment attached, or with any other fragment type, the search falls back to
        // "tv".
        val appType = when (currentFragment) {
            is TvFragment -> "tv"
            is MovieFragment -> "movies"
            is SerieFragment -> "series"
            else -> "tv"
        }

        val intent = Intent(this, BuscarActivity::class.java)
        intent.putExtra("tipo", appType)  // Pasar el tipo de aplicación como extra
        startActivity(intent)
    }


    /**
     * Reloads every attached content fragment of each type, not just the visible one. With no such
     * fragments, nothing is requested and no toast appears.
     */
    fun refreshLists() {
        // Filtrar todas las instancias de cada fragmento
        val tvFragments = supportFragmentManager.fragments.filterIsInstance<TvFragment>()
        val movieFragments = supportFragmentManager.fragments.filterIsInstance<MovieFragment>()
        val serieFragments = supportFragmentManager.fragments.filterIsInstance<SerieFragment>()

        // Actualizar datos para cada tipo de fragmento
        tvFragments.forEach {
            // Each fragment gets its own new client and callback, so two attached TvFragments
            // would start two separate requests.
            val client = ApiClient.createClient()
            ApiClient.verifyTvDevice(it.requireActivity(), client, MultiPurposeCallback(3, it))
            // The toast comes straight after the call and does not depend on its result.
            AppToast.make(Toast.LENGTH_SHORT, it.requireActivity(), "Lista actualizada").show()
        }
        movieFragments.forEach {
            val client = ApiClient.createClient()
            ApiClient.verifyMoviesDevice(it.requireActivity(), client, MultiPurposeCallback(1, it))
            AppToast.make(Toast.LENGTH_SHORT, it.requireActivity(), "Lista actualizada").show()
        }
        serieFragments.forEach {
            val client = ApiClient.createClient()
            ApiClient.verifySeriesDevice(it.requireActivity(), client, Dispatcher(6, it))
            AppToast.make(Toast.LENGTH_SHORT, it.requireActivity(), "Lista actualizada").show()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tres)
        // Inicialización de appPackageName, versionName y versionCode
        try {
            // Looks up this app's own package. On any lookup failure the catch below fills in
            // fixed fallback values.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            appPackageName = pInfo.packageName
            // versionName is nullable, and toString() on null yields the text "null" rather than
            // throwing.
            versionName = pInfo.versionName.toString()
            // From API 28 on, the long code is narrowed with toInt(), which keeps only the low 32
            // bits. For example, 0x1_0000_0005 becomes 5.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                pInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            appPackageName = packageName
            versionName = "0.0"
            versionCode = 0
        }

        // Started before the tool check below, so this thread keeps running even if the activity
        // then closes itself.
        val bgThread = Thread(BackgroundTask(18, this))
        bgThread.start()

        // A non-null result names the detected tool. finishAffinity closes this activity and those
        // below it in the task, and return skips all view setup.
        val tool = AppServices.findHookingTool(this)
        if (tool != null) {
            Toast.makeText(this, "No permitido $tool, deja de seguir intentando.", Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        // ------------------------
        // Vista vertical (portrait)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Locks the screen to portrait so this branch's views stay valid while the activity
            // lives.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            menuIconOne = findViewById(R.id.menuUno)
            menuIconTwo = findViewById(R.id.menuDos)
            menuIconThree = findViewById(R.id.menuTres)
            favoritesIcon = findViewById(R.id.iconFavoritos)
            menuIconFour = findViewById(R.id.menuCuatro)
            settingsIcon = findViewById(R.id.settings)
            searchContainer = findViewById(R.id.buscador)

            // The !! turns a missing view into an immediate NullPointerException instead of a
            // later failure inside GradientText.
            val tvNftMarket = findViewById<TextView>(R.id.tv_nft_market)!!
            val startColor = getColor(R.color.Degrado_1)
            val endColor = getColor(R.color.Degrado_2)
            val midColor = getColor(R.color.Degrado_3)
            GradientText.apply(tvNftMarket, startColor, endColor, midColor)

            // commit only schedules the replace, so the container is still empty for the rest of
            // onCreate.
            showFragment(TvFragment())

            // Each control gets a distinct code. The portrait codes (0, 1, 5, 10–13) and the
            // landscape codes (2–4, 6–9) do not overlap.
            menuIconOne.setOnClickListener(MainNavClickListener(this, 5))
            menuIconTwo.setOnClickListener(MainNavClickListener(this, 10))
            menuIconThree.setOnClickListener(MainNavClickListener(this, 11))
            favoritesIcon.setOnClickListener(MainNavClickListener(this, 12))
            menuIconFour.setOnClickListener(MainNavClickListener(this, 13))
            searchContainer.setOnClickListener(MainNavClickListener(this, 0))
            settingsIcon.setOnClickListener(MainNavClickListener(this, 1))
        }

        // ------------------------
        // Vista horizontal (landscape)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show them
            // briefly before they hide again.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN

            browse = findViewById(R.id.blfNavBar)
            fragmentContainer = findViewById(R.id.fragmentContainer)

            btnTv = findViewById(R.id.btn_tv)
            btnMovies = findViewById(R.id.btn_movies)
            btnSeries = findViewById(R.id.btn_series)
            btnActualizar = findViewById(R.id.btn_actualizar)
            btnFavoritos = findViewById(R.id.btn_favoritos)
            btnBuscador = findViewById(R.id.btn_buscador)
            btnConfiguracion = findViewById(R.id.btn_configuracion)

            // Links D-pad focus both ways, so pressing right leaves the nav bar for the content
            // and pressing left returns.
            browse.nextFocusRightId = R.id.fragmentContainer
            fragmentContainer.nextFocusLeftId = R.id.blfNavBar

            showFragment(TvFragment())

            btnTv.setOnClickListener(MainNavClickListener(this, 2))
            btnMovies.setOnClickListener(MainNavClickListener(this, 3))
            btnSeries.setOnClickListener(MainNavClickListener(this, 4))
            btnActualizar.setOnClickListener(MainNavClickListener(this, 6))
            btnFavoritos.setOnClickListener(MainNavClickListener(this, 7))
            btnBuscador.setOnClickListener(MainNavClickListener(this, 8))
            btnConfiguracion.setOnClickListener(MainNavClickListener(this, 9))
        }
    }



    override fun onResume() {
        super.onResume()
        // The removal errors are swallowed. The flag is still cleared, but pendingView keeps its
        // reference if removeView threw.
        if (pendingViewRemoval) {
            try {
                val parent = pendingView?.parent as? ViewGroup
                parent?.removeView(pendingView)
                pendingView = null
            } catch (_: Exception) {
            }
            pendingViewRemoval = false
        }
    }

    /**
     * replace removes whatever fragment occupies the container. No back-stack entry is added, so
     * Back does not restore the previous fragment.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.commit {
            replace(R.id.fragmentContainer, fragment)
        }
    }
}
