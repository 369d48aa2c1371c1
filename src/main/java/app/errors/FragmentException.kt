/*
 * Runtime exception that carries, along with its message, the Fragment it concerns.
 */
package app.errors

import androidx.fragment.app.Fragment

class FragmentException(val fragment: Fragment, message: String?) : RuntimeException(message)
