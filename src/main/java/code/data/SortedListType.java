/*
 * Ways a list can be ordered, with NON for none, coded 0 to 3; Gson stores each as its code
 * written as a string.
 */
package code.data;

import com.google.gson.annotations.SerializedName;

public enum SortedListType {
    @SerializedName("0")
    NON(0),
    @SerializedName("1")
    LAST_CREATED(1),
    @SerializedName("2")
    LAST_PLAYING(2),
    @SerializedName("3")
    DOWNLOAD(3);

    private final int code;

    SortedListType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
