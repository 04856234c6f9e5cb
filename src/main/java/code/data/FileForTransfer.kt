/*
 * Plain description of a file, serialized by Gson with all fields as strings. The JSON keys are
 * fixed by @SerializedName, so renaming a property leaves the wire format unchanged. Equality and
 * hashing both cover all five fields in the same order, so equal objects always hash alike.
 */
package code.data

import com.google.gson.annotations.SerializedName

class FileForTransfer(
        @SerializedName("name")
        private val name: String,
        @SerializedName("rights")
        private val rights: String,
        @SerializedName("size")
        private val size: String,
        @SerializedName("date")
        private val date: String,
        @SerializedName("type")
        private val type: String
) {
    override fun equals(other: Any?): Boolean {
        return (this === other)
                || (other is FileForTransfer && this.name == other.name
                && this.rights == other.rights
                && this.size == other.size
                && this.date == other.date
                && this.type == other.type)
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + rights.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + date.hashCode()
        return 31 * result + type.hashCode()
    }

    override fun toString(): String {
        return "FileForTransfer(name=$name, rights=$rights, size=$size, date=$date, type=$type)"
    }

}
