package com.galtenor.kxqp.model;

import java.util.List;

/** The recommended-apps request: who asks, and the apps installed on the device. */
public class RecommendRequest {
    public String uqid;
    public String aid;
    public String pkg;
    public List<String> user_native_list;
}
