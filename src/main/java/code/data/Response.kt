/*
 * Gson-mapped reply that carries a success flag and optional error text.
 */
package code.data

import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("success")
    private val success: Boolean,
    @SerializedName("error")
    private val error: String?
)
