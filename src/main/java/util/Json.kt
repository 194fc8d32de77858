package util

import com.google.gson.Gson

/** The list as a JSON array (Gson), as stored in the Drive sync files. */
fun List<*>.toJson(): String = Gson().toJson(this)
