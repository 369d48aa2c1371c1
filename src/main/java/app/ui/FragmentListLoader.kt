/*
 * Three fragment extensions parse a JSON array of Category from a Reader on the default dispatcher
 * and push the result into the fragment's adapter. A parse failure or a null result becomes an
 * empty list, and the reader is closed in every case. Back on the caller's context, a non-empty
 * list that differs from the stored one replaces it and refreshes the adapter, and an empty list
 * shows a short toast instead. The three differ only in fragment type, the name of the stored-list
 * property and the type-token class passed to Gson.
 */
package app.ui

import android.widget.Toast
import com.dorridex.tv.Category
import com.dorridex.tv.MovieFragment
import com.dorridex.tv.SerieFragment
import com.dorridex.tv.TvFragment
import com.google.gson.Gson

import java.io.Reader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MovieFragment.loadMovies(reader: Reader) {
    val list = withContext(Dispatchers.Default) {
        val gson = Gson()
        try {
            // Gson yields null for empty input, so the elvis turns that into the empty-list path.
            gson.fromJson<List<Category>>(reader, CategoryListTokenHolder().type) ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        } finally {
            // The reader is closed here on both success and failure, so callers must not use it
            // after this call.
            reader.close()
        }
    }

    // This uses List equality, which compares Category elements with their equals. A list equal to
    // the stored one causes no refresh and no toast.
    if (list.isNotEmpty() && list != categoryList) {
        categoryList = list
        adapter?.items = list
        adapter?.notifyDataSetChanged()
    } else if (list.isEmpty()) {
        // requireActivity throws if the fragment was detached while parsing ran.
        AppToast.make(
            Toast.LENGTH_SHORT,
            requireActivity(),
            "La lista se encuentra vacía."
        ).show()
    }
}

suspend fun SerieFragment.loadSeries(reader: Reader) {
    val list = withContext(Dispatchers.Default) {
        val gson = Gson()
        try {
            gson.fromJson<List<Category>>(reader, CategoryListToken().type) ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        } finally {
            reader.close()
        }
    }

    if (list.isNotEmpty() && list != categoryList) {
        categoryList = list
        adapter?.items = list
        adapter?.notifyDataSetChanged()
    } else if (list.isEmpty()) {
        AppToast.make(
            Toast.LENGTH_SHORT,
            requireActivity(),
            "La lista se encuentra vacía."
        ).show()
    }
}

suspend fun TvFragment.loadTv(reader: Reader) {

    val list = withContext(Dispatchers.Default) {
        val gson = Gson()
        try {
            gson.fromJson<List<Category>>(reader, CategoryListType().type) ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        } finally {
            reader.close()
        }
    }

    if (list.isNotEmpty() && list != categories) {
        categories = list
        adapter?.items = list
        adapter?.notifyDataSetChanged()
    } else if (list.isEmpty()) {
        AppToast.make(
            Toast.LENGTH_SHORT,
            requireActivity(),
            "La lista se encuentra vacía."
        ).show()
    }
}
