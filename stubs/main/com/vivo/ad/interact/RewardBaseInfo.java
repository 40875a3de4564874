// Stand-in for the vivo ad SDK's reward settings base (com.vivo.ad, not published on Maven): the common fields of
// a reward style read from its JSON.
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

import java.io.Serializable;

public class RewardBaseInfo implements Serializable {
    private final int showTime;
    private final int rewardCount;
    private final int rewardTime;

    public RewardBaseInfo(JSONObject json) {
        showTime = JsonParserUtil.getInt("showTime", json, 0);
        rewardCount = JsonParserUtil.getInt("rewardCount", json, 0);
        rewardTime = JsonParserUtil.getInt("rewardTime", json, 0);
    }

    public int getShowTime() {
        return showTime;
    }

    public boolean isFullClickRange() {
        return false;
    }

    public boolean isShowCloseButton() {
        return false;
    }

    public boolean isDeepCvsInspire() {
        return false;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public int getRewardTime() {
        return rewardTime;
    }
}
