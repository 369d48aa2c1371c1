package app.ui

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray
import org.json.JSONObject

/**
 * @param type 0 para JSONArray, cualquier otro valor para JSONObject
 * @param callable Función de callback de Kotlin
 */
class JsonResponseListener(private val type: Int, private val callable: (String) -> Unit) :
    Response.Listener<Any>, Response.ErrorListener {
    /**
     * With type 0, an empty array or a missing "value" key reports "null", as a missing "link"
     * does in the object branch.
     */
    override fun onResponse(data: Any) {
        when (type) {
            0 -> {
                val jsonData = data as JSONArray
                try {
                    val fullToken = jsonData.getJSONObject(0).getString("value")
                    callable.invoke(fullToken)
                } catch (e: Exception) {
                    e.printStackTrace()
                    callable.invoke("null")
                }
            }
            else -> {
                val json = data as JSONObject
                try {
                    val fullToken = json.getString("link")
                    // The link is trimmed before it is passed on.
                    callable.invoke(fullToken.trim())
                } catch (e: Exception) {
                    e.printStackTrace()
                    callable.invoke("null")
                }
            }
        }
    }

    /**
     * Request errors report an empty string, which callers can tell apart from the "null" string
     * used for a missing link.
     */
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
        callable.invoke("")
    }
}
