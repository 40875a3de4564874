package com.lormetec.wskai.shortcut.model;

/** The profile's picked places and job. */
public class AreaData {

    /** One province, city or job: its kind ("province", "city" or "job"), id and name. */
    public static class AddressArea {
        public String type;
        public String id;
        public String name;
    }
}
