/*
 * Keeps the payment entry path, an int in the "pay_path_sp_file" preferences under "PAY_PATH" (0
 * when unset), and builds payment reports and pass-back parameters from it. setPayPath stores the
 * id and the statistic methods and buildPassBackParams read it back. getPathName maps ids 1 to 30
 * to readable labels for event names, and returns null for 0 or any other value. vipRightsPathType
 * and vipRightsIndex are plain shared fields that statisticPayResult reads and partly resets.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.text.TextUtils;

import device.AidUtil;

import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;

import channel.ChannelUtil;

import product.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;


public class  PayPathUtil {
    private PayPathUtil() {
    }

    public static PayPathUtil instance;

    /**
     * Lazily created single instance, with a null check repeated inside the class lock so two
     * first callers still get one object.
     */
    public static PayPathUtil getInstance() {

        if (instance == null) {
            synchronized (PayPathUtil.class) {
                if (instance == null) {
                    instance = new PayPathUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 添加我的票页面统计
     */
    public void statisticMyTicket(Context context, int type) {
        int path = getInstance().getPathId(context);
        String pathName = getPathName(context);
        LogUtil.d("PayPathUtil", "doStatisticForMyTicket: " + path + ", " + pathName + ", inputType=" + type);
        // 1 reports a show event and 2 a click event; any other type reports nothing.
        if (type == 1) {
            EventReporter.getInstance().builder().setName(pathName).setEventId(69000).setValue(path).markShow().report(context);
        } else if (type == 2) {
            EventReporter.getInstance().builder().setName(pathName).setEventId(69000).setValue(path).markClick().report(context);
        }
    }
    /**
     * Set elsewhere on this instance; a non-zero vipRightsPathType makes the next
     * statisticPayResult send an extra event, after which it is reset to 0.
     */
    public int vipRightsPathType = 0, vipRightsIndex = 0;

    /**
     * Stores two forms of the pass-back data in PayHandleUtil: an underscore-joined string of nine
     * fields (path, time, ab tag, user id, channel, "i", OAID, version name, package) and a JSON
     * object holding a subset plus a fixed offlineSVIP of 1.
     */
    public static void buildPassBackParams(Context context) {
        StringBuffer sb = new StringBuffer();
        int path = getInstance().getPathId(context);
        // Path and current time are both passed through convertDecimalTo62Hex; an empty result for
        // the path falls back to "0".
        String pa = PayHandleUtil.convertDecimalTo62Hex(path+"");

        if (TextUtils.isEmpty(pa)) {
            pa = "0";
        }
        String dt = PayHandleUtil.convertDecimalTo62Hex(System.currentTimeMillis() + "");
        // A "DEF_" prefix is stripped from the AB tag wherever it appears.
        String ab = ChannelUtil.getAbTag(context).replace("DEF_", "");
        String ui = UserPrefs.getInstance().getUserId(context);
        String ci = String.valueOf(ChannelUtil.getMainChannel(context));
        String pm = "i";
        String oa = CommonData.getOaid();
        String vn = AidUtil.getVersionName(context);
        String pg = context.getPackageName();
        sb.append(pa).append("_").append(dt).append("_").append(ab).append("_").append(ui).append("_")
                .append(ci).append("_").append(pm).append("_").append(oa).append("_").append(vn).append("_").append(pg);

        try {
            JSONObject jo = new JSONObject();
            jo.put("pathId", pa);
            jo.put("ab", ab);
            jo.put("pkg", pg);
            jo.put("offlineSVIP", 1);
            ProductInfo realPayInfo = PayHelper.getProduct(context);
            if (realPayInfo != null) {
                // abtest_layer is only included when a product is available.
                jo.put("abtest_layer", realPayInfo.getLayer());
            }
            PayHandleUtil.setPassBackParamJson(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayHandleUtil.setPassBackParams(sb.toString());
    }

    /**
     * 订单支付成功时的统计
     */
    public void statisticPayResult(Context context) {
        int path = getInstance().getPathId(context);
        String pathName = getPathName(context);
        LogUtil.d("PayPathUtil", "doStatisticForPayResult: " + path + ", " + pathName + ",pathTypeForVipRightsInAdd=" + vipRightsPathType);
        int state = PU.isVip(context, true) ? 1 : 0;
        // Status "2" when PU.isVip reports a VIP, otherwise "1".
        EventReporter.getInstance().builder().setName("支付成功-用户状态").setEventId(99000).setExtra(JsonBuilder.create().reset().put("status", state > 0 ? "2" : "1").toJsonString()).report(context);
        if (vipRightsPathType != 0) { //限时购买成功时
            EventReporter.getInstance().builder().setName("限时购买按钮支付成功的转化数").setEventId(93000).setValue(vipRightsPathType).setIndex(vipRightsIndex).markShow().reportNow(context);
            // Cleared so a later payment is not counted again as a limited-time purchase;
            // vipRightsIndex is left as it is.
            vipRightsPathType = 0;
        }
        getPayIndex(context);
        // When the stored id has no label, pathName is null and the event is sent without a name.
        EventReporter.getInstance().builder().setName(pathName).setEventId(65000).setValue(path).markShow().report(context);
    }


    /**
     * @return 可能是null
     */
    public String getPathName(Context context) {
        String pathName;

        switch (getInstance().getPathId(context)) {
            case 1:
                pathName = "通知栏";
                break;
            case 2:
                pathName = "消息中心";
                break;
            case 3:
                pathName = "活动位";
                break;
            case 4:
                pathName = "隐私空间";
                break;
            case 5:
                pathName = "主界面人像";
                break;
            case 6:
                pathName = "主界面VIP人像";
                break;
            case 7:
                pathName = "banner去广告";
                break;
            case 8:
                pathName = "信息流去广告";
                break;
            case 9:
                pathName = "主界面顶部钻石";
                break;
            case 10:
                pathName = "过期后弹窗";
                break;
            case 11:
                pathName = "过期前弹窗";
                break;
            case 12:
                pathName = "优惠券到期提醒";
                break;
            case 13:
                pathName = "添加列表界面点击添加多开应用";
                break;
            case 14:
                pathName = "活动banner点击过来的";
                break;
            case 15:
                pathName = "FFH APP跳转过来的";
                break;
            case 16:
                pathName = "过期后点击多开的APP弹窗";
                break;
            case 17:
                pathName = "更多高级设置中关闭双开资讯";
                break;
            case 18:
                pathName = "应用加锁增加至长按app的的功能入口,非vip统计";
                break;
            case 19:
                pathName = "新主界面的隐私空间,非vip";
                break;
            case 20:
                pathName = "BP1添加应用流程优化,展示vip权益弹窗的'限时购买'的展示及点击";
                break;
            case 21:
                pathName = "BM2 视频激励 ActionBar 点击'开通11元会员'";
                break;
            case 22:
                pathName = "BM2 视频激励 ActionBar 点击'开通8.8去广告'";
                break;
            case 23:
                pathName = "BM1BP1合并弹窗(限时购买 免费试用)";
                break;
            case 24:
                pathName = "BM1BP1合并弹窗(限时购买 看视频,送会员)";
                break;
            case 25:
                pathName = "BM1BP1合并弹窗(限时购买)";
                break;
            case 26:
                pathName = "快捷方式启动重复应用";
                break;
            case 27:
                pathName = "试用过期后触发付费弹窗";
                break;
            case 28:
                pathName = "添加应用列表会员权益显示";
                break;
            case 29:
                pathName = "优惠券界面入口";
                break;
            case 30:
                pathName = "齿轮页面限时购买按钮";
                break;
            default:
                pathName = null;
                break;
        }
        return pathName;
    }

    public int getPathId(Context context) {
        int path = SpM.getInt(context, "pay_path_sp_file", "PAY_PATH", 0);
        LogUtil.d("PayPathUtil", "getPathId: " + path);
        return path;
    }

    public int getPayIndex(Context context) {
        // Stored in the same preferences file as the path, under "pay_index_", defaulting to 0.
        int path = SpM.getInt(context, "pay_path_sp_file", "pay_index_", 0);
        return path;
    }
    public void setPayIndex(Context context, int payIndex) {
        SpM.putInt(context, "pay_path_sp_file", "pay_index_", payIndex);
    }


    public void setPayPath(Context context, int path) {
        LogUtil.d("PayPathUtil", "setPayPath: " + path);
        SpM.putInt(context, "pay_path_sp_file", "PAY_PATH", path);
    }

}
