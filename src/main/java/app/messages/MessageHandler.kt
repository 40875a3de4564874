package app.messages

import android.os.Message

/** Callback that forwards each received message to its owning host. */
class MessageHandler(val owner: MessageHost) : (Message) -> Unit {

    fun handleMessage(msg: Message) {
        MessageHost.handleIncoming(owner, msg)
    }

    /**
     * Lets this be passed wherever a (Message) -> Unit function is expected.
     */
    override fun invoke(msg: Message) {
        handleMessage(msg)
    }

}
