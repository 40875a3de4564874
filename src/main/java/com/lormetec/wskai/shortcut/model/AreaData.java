package com.lormetec.wskai.shortcut.model;

import android.text.TextUtils;

/** The profile's picked places and job. */
public class AreaData {

    /** One province, city or job: its kind ("province", "city" or "job"), id and name. */
    public static class AddressArea {
        public String type;
        public String id;
        public String name;

        public AddressArea() {
        }

        public AddressArea(String type, String id, String name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        public AddressArea(AddressArea other) {
            this(other.type, other.id, other.name);
        }

        /** Whether two picks name the same place or job; two missing picks are the same. */
        public static boolean isSame(AddressArea a, AddressArea b) {
            if (a == null || b == null) {
                return a == b;
            }
            return TextUtils.equals(a.type, b.type) && TextUtils.equals(a.id, b.id) && TextUtils.equals(a.name, b.name);
        }
    }
}
