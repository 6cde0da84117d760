/*
 * Declares a callback that converts class data into a parsed string.
 */
package org.galvalor.stark.core.natives

import org.json.JSONException

interface IAdDataListener {
    @Throws(JSONException::class)
    fun onParseJsonParameter(classData: String): String
}
