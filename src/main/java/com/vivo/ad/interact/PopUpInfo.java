/*
 * Pop-up settings read from JSON: used and configured counts, a frequency-control scope, appeal
 * and countdown times and a text. The tip and hint texts are not read from JSON and stay null
 * until their setters run.
 */
package com.vivo.ad.interact;

import com.vivo.ic.jsonparser.JsonParserUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PopUpInfo implements Serializable {
    private int usedTimes;
    private int configTimes;
    private int freqCtrlScope;
    private String popUpTip;
    private String popUpHint;
    private int openCountdownTime;
    private int popUpAppealTime;
    private String popUpText;

    public int getFreqCtrlScope() {
        return freqCtrlScope;
    }

    public void setPopUpHint(String popUpHint) {
        this.popUpHint = popUpHint;
    }

    public String getPopUpHint() {
        return popUpHint;
    }

    public int getUsedTimes() {
        return usedTimes;
    }

    public int getConfigTimes() {
        return configTimes;
    }

    public void setPopUpTip(String popUpTip) {
        this.popUpTip = popUpTip;
    }

    public String getPopUpTip() {
        return popUpTip;
    }
    public String getPopUpText() {
        return popUpText;
    }

    public int getPopUpAppealTime() {
        return popUpAppealTime;
    }


    public int getOpenCountdownTime() {
        return openCountdownTime;
    }
    public PopUpInfo( JSONObject jsonObject) {
        // Counts and scope default to 0 when missing.
        this.usedTimes = JsonParserUtil.getInt("usedTimes", jsonObject,0);
        this.configTimes = JsonParserUtil.getInt("configTimes", jsonObject,0);
        this.freqCtrlScope = JsonParserUtil.getInt("freqCtrlScope",jsonObject,0);
        // Both times default to 5 when missing.
        this.popUpAppealTime = JsonParserUtil.getInt("popUpAppealTime", jsonObject,5);
        this.openCountdownTime = JsonParserUtil.getInt("openCountdownTime", jsonObject,5);
        this.popUpText = JsonParserUtil.getString("popUpText", jsonObject);
    }
}
