/*
 * Six operations on a file, from delete to details, numbered 0 to 5; Gson maps each to and from
 * the string of its number, and getCode returns that number.
 */
package code.data;

import com.google.gson.annotations.SerializedName;

public enum FileWorkType {
    @SerializedName("0")
    DELETE(0),
    @SerializedName("1")
    MOVE(1),
    @SerializedName("2")
    RENAME(2),
    @SerializedName("3")
    COPY(3),
    @SerializedName("4")
    COPY_FROM(4),
    @SerializedName("5")
    DETAILS(5);

    private final int code;

    FileWorkType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
