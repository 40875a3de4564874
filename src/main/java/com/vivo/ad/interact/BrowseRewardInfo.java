/*
 * Reward details for browsing: reads show time, browse time, click range and a close-button flag
 * on top of the base reward fields, and always reports itself as a deep-conversion reward.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class BrowseRewardInfo extends RewardBaseInfo{
    private int showTime;
    private int browseTime;
    private int clickRangeType;
    private int showCloseBtn;

    public BrowseRewardInfo(JSONObject jsonObject) {
        super(jsonObject);
        // The defaults 2, 15, 2 and 0 apply to missing keys, so an empty object gives a full click
        // range and no close button.
        this.showTime = JsonParserUtil.getInt("showTime", jsonObject, 2);
        this.browseTime = JsonParserUtil.getInt("browseTime",jsonObject,15);
        this.clickRangeType = JsonParserUtil.getInt("clickRangeType", jsonObject,2);
        this.showCloseBtn = JsonParserUtil.getInt("showCloseBtn",jsonObject,0);
    }

    @Override
    public int getShowTime() {
        return showTime;
    }

    @Override
    public boolean isFullClickRange() {
        return clickRangeType == 2;
    }

    @Override
    public boolean isShowCloseButton() {
        return showCloseBtn ==1;
    }


    @Override
    public boolean isDeepCvsInspire() {
        return true;
    }

    public int getBrowseTime() {
        return browseTime;
    }

    @Override
    public int getRewardCount() {
       // Never below 1: a base count of 0 becomes 1.
       return Math.max(super.getRewardCount(), 1);
    }
}
