package com.galtenor.kxqp.baseinterface;

/** Turns a file into its stored form and back. */
public interface Confuseable {

    void encrypt(String in, String out);

    void decode(String in, String out);
}
