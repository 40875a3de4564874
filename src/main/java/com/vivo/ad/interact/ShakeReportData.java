/*
 * Collects values for a shake report: the configured angle, speed and trigger type copied from a
 * ShakeConfig at construction, and the sensor angle and speed set later. isTriggered combines
 * them, requiring both sensor values above 0 when the trigger type is 1 and either one otherwise,
 * and only for shake-type configs.
 */
package com.vivo.ad.interact;

public class ShakeReportData {


    private double sensorSpeed; //传感器数据
    private double sensorAngle;

    private String cfgAngle; //来自配置
    private double cfgSpeed;

    private boolean isShakeType; //是否为摇一摇类型
    private int dyTriggerType;

    public String getCfgAngle() {
        return cfgAngle;
    }

    public double getCfgSpeed() {
        return cfgSpeed;
    }

    public double getSensorSpeed() {
        // A negative reading is clamped to 0 and the field itself is overwritten, so the clamp
        // persists.
        if(sensorSpeed<0){
            sensorSpeed = 0;
        }
        return sensorSpeed;
    }

    public double getSensorAngle() {
        if(sensorAngle<0){
            sensorAngle = 0;
        }
        return sensorAngle;
    }

    //摇一摇类型且传感器实际值大于0时表示触发摇一摇，dyTriggerType为1时角度和速度都需大于0
    public boolean isTriggered() {
        // With a null config or missing settings, isShakeType stays false and this always returns
        // false. Example: angle 0 and speed 3 triggers under type 0 but not under type 1.
        if(dyTriggerType==1){
            boolean spec = sensorAngle>0 && sensorSpeed>0;
            return isShakeType && spec;
        }
        else{
            boolean spec = sensorAngle>0 || sensorSpeed>0;
            return isShakeType && spec;
        }
    }

    public void setSensorSpeed(double sensorSpeed) {
        this.sensorSpeed = sensorSpeed;
    }

    public void setSensorAngle(double sensorAngle) {
        this.sensorAngle = sensorAngle;
    }


    public ShakeReportData(ShakeConfig config) {
        if(config!=null){
            isShakeType = config.isShakeType();
            ShakeSettings shakeSettings = config.getShakeSettings();
            if(shakeSettings!=null){
                String angle;
                angle = String.valueOf(shakeSettings.getAngle());
                // When neither bound is -1, the angle is reported as min|max instead of the single
                // angle; otherwise the single value is kept.
                if(shakeSettings.getMinAngle()!=-1f && shakeSettings.getMaxAngle()!=-1f){
                    angle = shakeSettings.getMinAngle()+ "|" +shakeSettings.getMaxAngle();
                }
                cfgAngle = angle;
                cfgSpeed = shakeSettings.getSpeed();
                dyTriggerType = shakeSettings.getTriggerType();
            }
        }
    }

    @Override
    public String toString() {
        return "ShakeReportData{" +
                "isShakeType=" + isShakeType +
                ", sensorAngle=" + sensorAngle +
                ", sensorSpeed=" + sensorSpeed +
                ", cfgAngle=" + cfgAngle +
                ", cfgSpeed=" + cfgSpeed +
                ", dyTriggerType=" + dyTriggerType +
                '}';
    }
}
