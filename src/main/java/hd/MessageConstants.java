package hd;

/**
 * Message types of the message list.
 */
public final class MessageConstants {

    /** Notices to every user; they never count as unread. */
    public static final String SYSTEM_TYPE = "system";

    private MessageConstants() {
    }
}
