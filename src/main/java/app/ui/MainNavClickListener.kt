/*
 * Turns an integer action code into one navigation step on MainActivity when a view is clicked: it
 * opens search, settings or favorites, swaps the shown fragment, or refreshes the lists. Codes 2
 * to 4 and 6 to 9 also move focus to the matching menu button after acting, so the highlighted
 * entry follows the choice.
 */
package app.ui

import android.content.Intent
import android.view.View
import com.dorridex.tv.FavoritosActivity
import com.dorridex.tv.MainActivity
import com.dorridex.tv.MovieFragment
import com.dorridex.tv.SerieFragment
import com.dorridex.tv.SettingsActivity
import com.dorridex.tv.TvFragment

/**
 * Several codes share a destination and differ only in focus. For example, 2 and 5 both show
 * TvFragment, but only 2 focuses btnTv.
 */
class MainNavClickListener(val activity: MainActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any code outside 0 to 12, for example 13 or -1, falls through to refreshLists() and
        // leaves focus where it was.
        when (action) {
            0 -> activity.openSearch()
            1 -> activity.startActivity(Intent(activity, SettingsActivity::class.java))
            2 -> {
                // Each fragment case passes a freshly built fragment to showFragment, so a
                // repeated click never hands over the one already shown.
                activity.showFragment(TvFragment())
                activity.btnTv.requestFocus()
            }
            3 -> {
                activity.showFragment(MovieFragment())
                activity.btnMovies.requestFocus()
            }
            4 -> {
                activity.showFragment(SerieFragment())
                activity.btnSeries.requestFocus()
            }
            5 -> activity.showFragment(TvFragment())
            6 -> {
                // Refreshing keeps focus on btnActualizar, unlike the else branch, which refreshes
                // without moving focus.
                activity.refreshLists()
                activity.btnActualizar.requestFocus()
            }
            7 -> {
                activity.startActivity(Intent(activity, FavoritosActivity::class.java))
                activity.btnFavoritos.requestFocus()
            }
            8 -> {
                activity.openSearch()
                activity.btnBuscador.requestFocus()
            }
            9 -> {
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
                activity.btnConfiguracion.requestFocus()
            }
            10 -> activity.showFragment(MovieFragment())
            11 -> activity.showFragment(SerieFragment())
            12 -> activity.startActivity(Intent(activity, FavoritosActivity::class.java))
            else -> activity.refreshLists()
        }
    }
}
