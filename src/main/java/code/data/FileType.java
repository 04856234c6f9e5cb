/*
 * Five kinds of file, from other to pictures, coded 0 to 4; Gson serializes each constant as its
 * code written as a string.
 */
package code.data;

import com.google.gson.annotations.SerializedName;

public enum FileType {
    @SerializedName("0")
    OTHER(0),
    @SerializedName("1")
    MUSIC(1),
    @SerializedName("2")
    VIDEO(2),
    @SerializedName("3")
    APPS(3),
    @SerializedName("4")
    PICTURES(4);

    private final int code;

    FileType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
