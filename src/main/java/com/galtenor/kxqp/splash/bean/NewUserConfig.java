package com.galtenor.kxqp.splash.bean;

/**
 * An ad position's new-user window: how many days an install counts as new and whether the user
 * must act first, for installs that came by themselves and (tou*) for bought installs.
 */
public class NewUserConfig {
    public int showDay;
    public int userAct;
    public int touShowDay;
    public int touUserAct;
}
