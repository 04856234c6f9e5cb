/*
 * Generic envelope for server replies: a status, a code and a message alongside a payload of type
 * T that Gson fills from the data key. Equality and hashing cover all four fields, with a null
 * message or payload hashing as 0, so two responses match only when their payloads are equal too.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

class ApiResponse<T> {

    @SerializedName("status")
    var status: Int = 0
        private set

    @SerializedName("code")
    var code: Int = 0
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("data")
    var data: T? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiResponse<*>) return false
        return status == other.status
                && code == other.code
                && message == other.message
                && data == other.data
    }

    override fun hashCode(): Int {
        var result = status
        result = 31 * result + code
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApiResponse(status=$status, code=$code, message=$message, data=$data)"
    }

    companion object
}
