package com.lormetec.wskai.shortcut;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's tickets (coupons) as the price answer lists it: id is this ticket of the user,
 * ticket_id the kind of ticket; status 1 means usable; expire_time is in Unix seconds; value is the
 * amount it takes off, in yuan.
 */
public class DiscountBean {

    @SerializedName("id")
    private String id;
    @SerializedName("ticket_id")
    private String ticketId;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private int status;
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("value")
    private double value;

    public String getId() {
        return id;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return status == 1;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public double getValue() {
        return value;
    }
}
