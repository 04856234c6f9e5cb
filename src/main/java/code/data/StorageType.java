/*
 * Kind of storage, internal, SD card or unknown, coded 0 to 2 and serialized by Gson as those
 * digits in strings.
 */
package code.data;

import com.google.gson.annotations.SerializedName;

public enum StorageType {
    @SerializedName("0")
    UNKNOWN(0),
    @SerializedName("1")
    INTERNAL(1),
    @SerializedName("2")
    SD_CARD(2);

    private final int code;

    StorageType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
