package id;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the user's message list: its id, type (see hd.MessageConstants), status (0 unread,
 * 1 read), title, content and time (Unix seconds). The names of id, title, content and time are
 * guesses: nothing else in the app reads them.
 */
public class MessageItem {

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private int status;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private long time;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
