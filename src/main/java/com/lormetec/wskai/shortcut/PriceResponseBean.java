package com.lormetec.wskai.shortcut;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of the price answer: the VIP page's url, the server's time (Unix seconds) and the
 * user's tickets.
 */
public class PriceResponseBean {

    @SerializedName("url")
    private String url;
    @SerializedName("server_time")
    private long serverTime;
    @SerializedName("tickets")
    private List<DiscountBean> tickets;

    public String getUrl() {
        return url;
    }

    public long getServerTime() {
        return serverTime;
    }

    public List<DiscountBean> getTickets() {
        return tickets;
    }
}
