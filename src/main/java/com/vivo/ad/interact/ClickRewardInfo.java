/*
 * Reward details for click-style rewards: a change time, a hint text and a store-failure award
 * value, where the hint falls back to a text chosen by reward type.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.util.JsonUtil;

import org.json.JSONObject;

public class ClickRewardInfo extends RewardBaseInfo {
    private int clickRewardChangeClickTime = 0;
    private String awardHintText;
    private int storeCallbackFailSecAward;

    public String getAwardHintText() {
        return awardHintText;
    }

    /**
     * Caps the change time at the show time; e.g. change time 10 with show time 5 gives 5.
     */
    public int getEffectiveChangeTime() {
        return Math.min(clickRewardChangeClickTime, getShowTime());
    }

    public int getStoreFailAward() {
        return storeCallbackFailSecAward;
    }

    public void setAwardHintText(String awardHintText) {
        this.awardHintText = awardHintText;
    }

    // 返回默认提示文字
    private String getDefaultHint(int rewardType) {
        // Types 3 and 4 share the download text; any type other than 2 to 5 gets an empty string.
        switch (rewardType) {
            case 2:
                return "点击按钮，立刻获得奖励";
            case 5:
                return "点击并安装，立刻获得奖励";
            case 3:
            case 4:
                return "点击并下载，立刻获得奖励";
            default:
                return "";
        }
    }

    public ClickRewardInfo( JSONObject jsonObject, int rewardtype) {
        super(jsonObject);
        this.clickRewardChangeClickTime = JsonParserUtil.getInt("clickRewardChangeClickTime", jsonObject, 0);
        // The fallback is computed from rewardtype before the read, so an awardHintPrefix present
        // in JSON takes precedence.
        this.awardHintText = JsonUtil.getString("awardHintPrefix", jsonObject, getDefaultHint(rewardtype));
        // Defaults to 6 when the key is absent.
        this.storeCallbackFailSecAward = JsonParserUtil.getInt("storeCallbackFailSecAward", jsonObject, 6);
    }

}
