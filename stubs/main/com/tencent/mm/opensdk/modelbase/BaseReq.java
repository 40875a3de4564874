// Stand-in for the WeChat open SDK's request base (com.tencent.mm.opensdk, not served here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
