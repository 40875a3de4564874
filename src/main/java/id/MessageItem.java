package id;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the user's message list: its type (see hd.MessageConstants) and status (0 unread).
 */
public class MessageItem {

    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private int status;

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
