/*
 * Browse reward variant that keeps the parsed browse fields but forces the close button hidden and
 * both reward time and show time to 0.
 */
package com.vivo.ad.interact;

import org.json.JSONObject;

public class DeepCvsRewardInfo extends BrowseRewardInfo{
    public DeepCvsRewardInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean isShowCloseButton() {
        return false;
    }

    @Override
    public int getRewardTime() {
        return 0;
    }

    @Override
    public int getShowTime() {
        return 0;
    }

}
