package com.galtenor.kxqp.model;

/** The VIP-rights dialog's answer: the daily price it highlights ("0.16"). */
public class FreeTopData {
    private String freeTop;

    public String getFreeTop() {
        return freeTop;
    }
}
