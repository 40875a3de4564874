/*
 * Reward details for timed rewards: a trigger time and the texts shown before, after and once the
 * reward is taken, plus retention texts, each with a built-in default when JSON lacks it.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.util.JsonUtil;

import org.json.JSONObject;

public class TimedRewardInfo  extends RewardBaseInfo{
    private int triggerTime = 0;
    private String beforeText;
    private String afterText;
    private String acquiredText;
    private String beforeRetentionText;
    private String afterRetentionText;

    public String getAcquiredText() {
        return acquiredText;
    }

    public String getAfterRetentionText() {
        return afterRetentionText;
    }

    public String getAfterText() {
        return afterText;
    }

    public String getBeforeRetentionText() {
        return beforeRetentionText;
    }

    public String getBeforeText() {
        return beforeText;
    }

    /**
     * Caps the trigger time at the show time; e.g. trigger 8 with show time 5 gives 5, and a
     * trigger of 0 stays 0.
     */
    public int getEffectiveTriggerTime() {
        return Math.min(triggerTime, getShowTime());
    }

    public TimedRewardInfo(JSONObject jsonObject) {
        super(jsonObject);
        this.triggerTime = JsonParserUtil.getInt("triggerTime", jsonObject,0);
        // The two before texts contain a %d placeholder for a number of seconds, so they must be
        // formatted before display.
        this.beforeText = JsonUtil.getString("beforeText", jsonObject, "%ds后点击按钮可获取奖励");
        this.afterText = JsonUtil.getString("afterText", jsonObject, "点击按钮获取奖励");
        this.acquiredText = JsonUtil.getString( "acquiredText", jsonObject, "已获取奖励");
        this.beforeRetentionText = JsonUtil.getString("beforeRetentionText", jsonObject, "%ds后点击按钮可获取奖励");
        this.afterRetentionText = JsonUtil.getString("afterRetentionText", jsonObject, "尚未获取奖励，点击按钮即可获取奖励");
    }
}
