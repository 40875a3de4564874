/*
 * Reads a reward type and builds the matching detail object from a type-specific JSON sub-object;
 * types outside 1 to 7 get no detail.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RewardInfo implements Serializable {
    private int rewardType;
    private final RewardBaseInfo rewardDetail;

    public RewardBaseInfo getRewardDetail() {
        return rewardDetail;
    }

    public int getRewardType() {
        // Clamps only on read: setRewardType stores any value and leaves the detail built in the
        // constructor unchanged.
        if (this.rewardType < 0 || this.rewardType > 7) {
            return 0; // 默认为0
        }
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public RewardInfo(JSONObject jsonObject) {
        RewardBaseInfo detail;
        rewardType = JsonParserUtil.getInt("rewardType", jsonObject, 0);
        // Types 6 and 7 read the same key but use different classes, 7 being the variant with zero
        // times and no close button. Types 2 to 5 pass the type on so the click detail can pick
        // its default hint.
        switch (rewardType) {
            case 6:
                detail = new BrowseRewardInfo(JsonParserUtil.getObject("deepCvsInspireInfo", jsonObject));
                break;
            case 7:
                detail = new DeepCvsRewardInfo(JsonParserUtil.getObject("deepCvsInspireInfo", jsonObject));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                detail = new ClickRewardInfo(JsonParserUtil.getObject("rewardStyleInfo", jsonObject), rewardType);
                break;
            case 1:
                detail = new TimedRewardInfo(JsonParserUtil.getObject("clickOnlyInfo", jsonObject));
                break;
            default:
                detail = null;
        }
        rewardDetail = detail;
    }

}
