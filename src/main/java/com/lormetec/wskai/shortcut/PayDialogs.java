package com.lormetec.wskai.shortcut;

/** The pay guide dialogs' hooks. */
public class PayDialogs {

    /** Told which button of a pay guide dialog was used. */
    public interface DialogActionListener {
        void onLoginClick(String buttonText);

        void onPayClick(String buttonText);

        void onClose();
    }
}
