package app.messages

import android.os.Message

/** The owner of a MessageHandler: it receives the messages the handler forwards. */
interface MessageHost {

    fun onMessage(msg: Message)

    companion object {
        /** Hands a received message to its owner. */
        @JvmStatic
        fun handleIncoming(owner: MessageHost, msg: Message) {
            owner.onMessage(msg)
        }
    }
}
