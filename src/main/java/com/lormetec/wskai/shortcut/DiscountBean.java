package com.lormetec.wskai.shortcut;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import discount.DiscountInfo;

/**
 * One of the user's tickets (coupons) as the price answer lists it: id is this ticket of the user,
 * ticket_id the kind of ticket; status 1 means usable; expire_time is in Unix seconds; value is the
 * amount it takes off, in yuan. discount_type says how it applies: 1 takes value off, 2 charges
 * discount_rate tenths of the price (8.5 = 85%), 3 gives days of VIP. order_types lists the orders
 * ("orderType_type") it applies to; smart (pangolin) tickets carry their guide dialog's settings in
 * discount_info.
 */
public class DiscountBean implements Parcelable {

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
    @SerializedName("discount_type")
    private int discountType;
    @SerializedName("discount_rate")
    private double discountRate;
    @SerializedName("days")
    private int days;
    @SerializedName("order_types")
    private List<String> applicableOrders;
    @SerializedName("is_pangolin")
    private boolean pangolin;
    @SerializedName("limited_for_cycle")
    private boolean limitedForCycle;
    @SerializedName("cycle_pay_keys")
    private List<String> cyclePayKeys;
    @SerializedName("discount_info")
    private String discountInfoJson;
    private transient DiscountInfo discountInfo;

    public DiscountBean() {
    }

    protected DiscountBean(Parcel in) {
        id = in.readString();
        ticketId = in.readString();
        name = in.readString();
        status = in.readInt();
        expireTime = in.readLong();
        value = in.readDouble();
        discountType = in.readInt();
        discountRate = in.readDouble();
        days = in.readInt();
        applicableOrders = in.createStringArrayList();
        pangolin = in.readByte() != 0;
        limitedForCycle = in.readByte() != 0;
        cyclePayKeys = in.createStringArrayList();
        discountInfoJson = in.readString();
    }

    public static final Creator<DiscountBean> CREATOR = new Creator<DiscountBean>() {
        @Override
        public DiscountBean createFromParcel(Parcel in) {
            return new DiscountBean(in);
        }

        @Override
        public DiscountBean[] newArray(int size) {
            return new DiscountBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ticketId);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeLong(expireTime);
        dest.writeDouble(value);
        dest.writeInt(discountType);
        dest.writeDouble(discountRate);
        dest.writeInt(days);
        dest.writeStringList(applicableOrders);
        dest.writeByte((byte) (pangolin ? 1 : 0));
        dest.writeByte((byte) (limitedForCycle ? 1 : 0));
        dest.writeStringList(cyclePayKeys);
        dest.writeString(discountInfoJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public int getDiscountType() {
        return discountType;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public int getDays() {
        return days;
    }

    /** The "orderType_type" keys of the orders it applies to; empty when it names none. */
    public List<String> getApplicableOrders() {
        return applicableOrders != null ? applicableOrders : new ArrayList<>();
    }

    /** A ticket applies only to the orders it names. */
    public boolean isOrderRestricted() {
        return applicableOrders != null && !applicableOrders.isEmpty();
    }

    public boolean isPangolin() {
        return pangolin;
    }

    public boolean isLimitedForCycle() {
        return limitedForCycle;
    }

    public List<String> getCyclePayKeys() {
        return cyclePayKeys;
    }

    public String getDiscountInfoJson() {
        return discountInfoJson;
    }

    public DiscountInfo getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(DiscountInfo discountInfo) {
        this.discountInfo = discountInfo;
    }

    @Override
    public String toString() {
        return "DiscountBean{id=" + id + ", ticketId=" + ticketId + ", name=" + name + ", status=" + status
                + ", expireTime=" + expireTime + ", value=" + value + ", discountType=" + discountType
                + ", applicableOrders=" + applicableOrders + "}";
    }
}
