package com.lormetec.wskai.shortcut;

/** The account a registration creates. */
public class AccountInfo {
    public String userName;
    public String pwd;
    public String phoneNumber;
}
