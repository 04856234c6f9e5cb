/*
 * Gson-mapped request in which each field binds to the JSON key named in its SerializedName
 * annotation. Every field is nullable and defaults to null, so a key missing from the JSON leaves
 * its field null. Because all parameters have defaults, Kotlin also generates a no-argument
 * constructor.
 */
package code.data

import com.google.gson.annotations.SerializedName

data class Request(
    @SerializedName("action")
    var action: String? = null,
    @SerializedName("path")
    var path: String? = null,
    @SerializedName("item")
    var item: String? = null,
    @SerializedName("newItemPath")
    var newItemPath: String? = null,
    @SerializedName("newPath")
    var newPath: String? = null,
    @SerializedName("singleFilename")
    var singleFilename: String? = null,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("toFilename")
    var toFilename: String? = null,
    @SerializedName("destination")
    var destination: String? = null,
    @SerializedName("folderName")
    var folderName: String? = null,
    @SerializedName("compressedFilename")
    var compressedFilename: String? = null,
    @SerializedName("items")
    var items: ArrayList<String>? = null
)
