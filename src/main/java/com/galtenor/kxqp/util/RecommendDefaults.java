package com.galtenor.kxqp.util;

/** The apps recommended before the server has sent a list of its own. */
public final class RecommendDefaults {

    public static final String[] DEFAULT_RECOMMEND_PACKAGES = {
            "com.tencent.mm", "com.tencent.mobileqq", "com.ss.android.ugc.aweme", "com.sina.weibo",
            "com.eg.android.AlipayGphone", "com.taobao.taobao"
    };

    private RecommendDefaults() {
    }
}
