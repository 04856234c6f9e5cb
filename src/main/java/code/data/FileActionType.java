/*
 * Copy, move and rename actions, each with an int code; Gson writes and reads each one as its code
 * in string form.
 */
package code.data;

import com.google.gson.annotations.SerializedName;

public enum FileActionType {
    @SerializedName("0")
    COPY(0),
    @SerializedName("1")
    MOVE(1),
    @SerializedName("2")
    RENAME(2);

    private final int code;

    FileActionType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
