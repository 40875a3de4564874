/*
 * Backs the "我的" tab: it inflates a header with avatar, nickname and VIP text, a
 * free-trial/open-VIP button, and a four-column grid of setting entries, then refreshes them on
 * every onResume. onResume drives the refresh chain: updateFreeTrialStatus binds VIP text and the
 * button state, the update-row dot is read from stored flags, fetchTicketInfo pulls coupon data at
 * most once per five minutes into parseResponseBean, and updateUserInfo redraws the header and
 * menu. Menu rows are identified by their icon resource, and the adapter captures the views of the
 * update and message rows so other code can toggle their red dots. handler turns update-check
 * messages (what 100 or 101) into a toast or the update dialog, whose accept button starts a
 * download watched by a lazily registered receiver. The context kept in onAttach is cast to
 * Activity and ActivityHost, so the host must be both.
 */
package com.lormetec.wskai.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.pay.ali.BuyRecorderActivity;
import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.R;
import com.lormetec.wskai.common.SpM;
import com.lormetec.wskai.free.FSU;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.ImageUtil;
import com.lormetec.wskai.pay.counts.ViewHolder;
import com.lormetec.wskai.payment.ali.PU;
import com.lormetec.wskai.util.LogUtil;

import hd.MessageCenter;
import hd.MessageConstants;
import id.MessageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.ActivityHost;

import network.NetworkUtil;

import payment.RenderViewFactory;

import yi.Router;

/**
 * “我的”页面
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, ActivityHost {
    /**
     * Set in onAttach, which runs before onCreate, so onCreate and every later callback can use
     * it.
     */
    public Context context;
    /**
     * Preference file USERINFO, opened in onCreate and read by updateUserInfo for nickname, phone
     * number and the switch-account flag.
     */
    public SharedPreferences userPrefs;
    public View rootView;
    /**
     * Shared instance set up in onCreate; handler hides it before acting on any message.
     */
    public LoadingDialog loadingHelper;
    /**
     * Time in milliseconds of the last price request started by fetchTicketInfo; 0 makes the first
     * call always go to the network.
     */
    public long lastRequestTime = 0L;
    /**
     * Dot view of the message-center row, captured when that row is bound; null until then, so
     * every use checks it.
     */
    public View infoCenterDot;
    /**
     * Result of the last message load, kept so a rebind of the message row restores the dot.
     */
    private boolean hasUnreadMessages;

    /**
     * 处理检查更新的结果
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            loadingHelper.hide();
            switch (msg.what) {
                case 100:
                    String networkError = (String) (getResources().getText(R.string.network_error_retry));
                    Toast.makeText(context, networkError, Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    String noNeedUpdate = getResources().getString(R.string.now_is_new_version);
                    Bundle data = msg.getData();
                    String versionCode = (String) data.get("serverVersionCode");
                    // An empty server version code counts as no update.
                    if (StringUtil.isEmpty(versionCode)) {
                        Toast.makeText(context, noNeedUpdate, Toast.LENGTH_SHORT).show();
                    } else {
                        // versionCode must be a decimal integer string for parseInt; the
                        // comparison result is stored under isNewVersion so onResume and the row
                        // binding can show the update dot later.
                        int ver = UpdateManager.getInstance(context).getLocalVersionCode();
                        Boolean isNewVersion = UpdateManager.getInstance(context).isNewerVersion(ver, Integer.parseInt(versionCode));
                        PrefsHelper.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            data.getFloat("size", 0.0f);
                            // The whole bundle goes to showUpdateDialog, which reads url from it
                            // and hands it to the dialog builder.
                            showUpdateDialog(data);
                        } else {
                            Toast.makeText(context, noNeedUpdate, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
    public ImageView userIcon;
    public TextView nicknameText;
    public TextView userTipsText;
    public TextView noAdTimeText;
    public TextView freeTrialButton;
    public TextView freeTrialContent;
    /**
     * Built in initViews over buildMenuItems; parseResponseBean and updateUserInfo change its data
     * or rebind single rows.
     */
    public BaseRecyclerAdapter<MenuItem> menuAdapter;
    /**
     * Created and registered on the first startUpdateDownload, unregistered in onDestroy.
     */
    public DownloadReceiver downloadReceiver;
    /**
     * Set by showUpdateDialog and used when the user accepts the download.
     */
    public String downloadUrl;
    /**
     * Ids of valid coupons expiring within three days of server time, rebuilt by
     * parseResponseBean; the coupon click merges availableTicketIds into this list.
     */
    public List<String> expiringTicketIds = new ArrayList<>();
    public List<String> availableTicketIds = new ArrayList<>();
    /**
     * Computed when the VIP row is bound and read by the VIP click for BI keys and the ticketId
     * parameter; null when the call returns none.
     */
    public DiscountBean bestDiscount;
    /**
     * Dot view of the update row, captured at bind; null until then.
     */
    public View updateRedDot;

    private void loadAppRecords() {
        // The singleton is initialized with this context before loading; onCreate calls this on a
        // background thread.
        AppRecordManager manager = AppRecordManager.getInstance();
        manager.init(context);

        manager.load();
    }

    /**
     * 更多设置中的菜单项
     */
    public static class MenuItem {
        /**
         * The icon resource doubles as the item's identity in binding and click dispatch, so no
         * two items may share an icon.
         */
        public int icon;
        public String title;
        /**
         * Null or empty keeps the row's hint text hidden; set by parseResponseBean and cleared by
         * the coupon click.
         */
        public String hint;

        public MenuItem(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept before onCreate, which needs it for the loading dialog and preferences.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Handles the three views wired in initViews: the service icon, the trial/VIP button and
        // the header.
        int id = v.getId();
        if (id == R.id.contact_customer_service) {//顶部客服入口
            BiReport.builder().clickView(getPageName(), getPageName() + "-右上角客服icon");
            Intent intent = new Intent(context, CustomerConsultActivity.class);
            startActivity(intent);
        } else if (id == R.id.get_free_trial) {//免费试用/开通会员按钮
            boolean isVip = VipStatusUtil.isVip(context);
            boolean hasUsedFreeTrial = !FSU.getInstance(context).isTrialAvailable();
            boolean showFreeTrial = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false);
            // The trial branch is taken only when the remote js2_show_free_trial switch is on and
            // FSU still reports a trial available, the same test updateFreeTrialStatus uses to
            // label the button; otherwise non-VIP users get the VIP purchase route and VIP users
            // get no action.
            if (showFreeTrial && !hasUsedFreeTrial) {//免费试用
                BiReport.builder().clickView(getPageName(), getPageName() + "-免费试用");
                FreeTrialManager.getInstance().requestTrial(context, new FreeTrialCallback() {
                    @Override
                    public void onResult(int code) {
                        // Every result is reported first; code 3 is treated as a network failure,
                        // and any other code goes on to the login check.
                        FreeTrialManager.getInstance().reportResult(code);
                        if (code == 3) {
                            ToastUtil.showToast(context, R.string.network_error);
                        } else {
                            //还得看看是否登录了
                            if (PU.checkLogin(context, true)) {
                                UserPrefs.getInstance().setSwitchAccount(context, false);
                                showFreeTrialSuccessDialog();
                            } else {
                                ToastUtil.showToast(context, R.string.free_trial_toast_2);
                            }
                        }
                    }
                });
            } else {//开通会员
                if (!isVip) {
                    BiReport.builder().clickView(getPageName(), getPageName() + "-开通会员");
                    Router.from(context).setLoginRequired(false).navigate("vipMember2");
                }
            }

        } else if (id == R.id.main_top) {//用户信息
            // Logged-in users go to profile editing, others to login, each click reported with its
            // own label first.
            boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn(context);
            Intent intent = new Intent();
            if (isLoggedIn) {
                BiReport.builder().clickView(getPageName(), getPageName() + "-登录状态-去个人信息页面");
                intent.setClass(context, UserInfoEditActivity.class);
            } else {//未登录，跳转到登录页面
                BiReport.builder().clickView(getPageName(), getPageName() + "-未登录状态-去登录页面");
                intent.setClass(context, LoginActivity.class);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared loading dialog must be initialized with this context before handler can hide
        // it.
        loadingHelper = LoadingDialog.getInstance();
        loadingHelper.init(context);
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        //请求客服信息
        long lastUpdateTime = SpM.getLong(context, "customer_service_info", "customer_service_update_time", 0L);
        long l = System.currentTimeMillis();
        LogUtil.log("UserCenterFragment", "run: updateTime=" + lastUpdateTime + ", l=" + l);
        if (l > lastUpdateTime) {
            ThreadUtil.runAsync(() -> {
                loadAppRecords();
            });
        }
    }

    private void onGotItClicked(Dialog dialog, View view) {
        // After dismissal the trial button is refreshed so it matches the current VIP state.
        dialog.dismiss();
        updateFreeTrialStatus();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, using the attached context; initViews must run before the
        // message load, whose callback touches infoCenterDot.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_user_center, null);
        initViews();

        //Load unread messages and show infoCenterDot
        MessageCenter.getInstance().loadMessages(context, new MessageCenter.MessageListCallback() {
            @Override
            public void onLoaded(List<MessageItem> messages) {
                if (messages != null) {
                    // Counts messages with status 0 whose type is not
                    // MessageConstants.SYSTEM_TYPE; for example (status 0, non-system), (0,
                    // system) and (1, non-system) give unread = 1 and a visible dot.
                    int unread = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getStatus() == 0
                                && !TextUtils.equals(messages.get(i).getType(), MessageConstants.SYSTEM_TYPE)) {
                            unread++;
                        }
                    }
                    // Stored even when the row is not bound yet, so its first bind can show the
                    // dot; a null list leaves both flag and dot unchanged.
                    hasUnreadMessages = unread > 0;
                    if (infoCenterDot != null) {
                        if (unread > 0) infoCenterDot.setVisibility(View.VISIBLE);
                        else infoCenterDot.setVisibility(View.GONE);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Present only after a download was started; unregistered from the same context it was
        // registered on.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    public final void hideInfoDot() {
        // Opens the information center route, then clears the unread flag and hides the dot so
        // rebinds keep it hidden.
        Router.from(context).navigate("informationCenter");
        hasUnreadMessages = false;
        if (infoCenterDot != null) {
            infoCenterDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("UserCenterFragment", "onResume: ");
        // Reports the page under event name onCreate on every resume, then refreshes all header
        // and menu state.
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        updateFreeTrialStatus();

        // isNewVersion is written by handler after a check and update_ignore by the dialog's
        // ignore button; when both are true the dot's visibility is not changed here.
        boolean isNewVersion = PrefsHelper.getInstance(context).getBoolean("isNewVersion", false);
        if (updateRedDot != null) {
            if (isNewVersion) {
                Boolean ignore = PrefsHelper.getInstance(context).getBoolean("update_ignore", false);
                LogUtil.log("UserCenterFragment", "ignore = " + ignore);
                if (!ignore) {
                    updateRedDot.setVisibility(View.VISIBLE);
                }
            } else {
                updateRedDot.setVisibility(View.GONE);
            }
        }
        // fetchTicketInfo may answer from cache; updateUserInfo then rebinds row 0 or rebuilds the
        // menu.
        fetchTicketInfo();
        updateUserInfo();
    }

    public final void updateFreeTrialStatus() {
        // accountName and accountToken hold the VIP and no-ad end times; with the level they are
        // bound into userTipsText and noAdTimeText by the factory, which needs the context as an
        // Activity.
        String accountName = VipStatusUtil.getVipEndTime(context);
        int vipType = VipStatusUtil.getVipLevel(context);
        String accountToken = VipStatusUtil.getNoAdVipEndTime(context);

        RenderViewFactory.instance.bindVipInfo((Activity) context, vipType, accountName, accountToken, userTipsText, noAdTimeText);
        boolean shouldShowFreeTrialStatus = FSU.getInstance(context).isTrialAvailable();
        boolean j2Show2FreeTrial = SpM.getBoolean(context, "alipay", "js2_show_free_trial", false);
        LogUtil.log("UserCenterFragment", "updateFreeTrialStatus: freeTrialStatus=" + shouldShowFreeTrialStatus);
        // Three states: a VIP gets a disabled button; a non-VIP with the remote switch on and a
        // trial available gets the one-day trial label plus an exposure event; anyone else gets
        // the open-VIP label.
        if (VipStatusUtil.isVip(context)) {
            freeTrialButton.setText(R.string.has_got_it);
            freeTrialButton.setEnabled(false);
            freeTrialContent.setText(R.string.has_got_vip_benefit);
        } else {
            if (j2Show2FreeTrial && shouldShowFreeTrialStatus) {
                freeTrialButton.setText(R.string.free_trial_one_day);
                freeTrialButton.setEnabled(true);
                freeTrialContent.setText(R.string.dont_have_vip_benefit);
                //update BI数据
                BiReport.builder().exposureView(getPageName(),getPageName() + "-免费试用-‘" + freeTrialButton.getText() + "’按钮");
            } else {
                freeTrialButton.setText(R.string.pay_for_open_vip);
                freeTrialButton.setEnabled(true);
                freeTrialContent.setText(R.string.dont_have_vip_benefit);
            }
        }
    }

    public final void showFreeTrialSuccessDialog() {//显示领取成功
        // The success layout must contain i_got_it, whose click dismisses and refreshes the trial
        // status.
        Dialog dialog = DialogFactory.createDialog(context, R.layout.dialog_for_get_free_trial);
        dialog.findViewById(R.id.i_got_it).setOnClickListener(v -> onGotItClicked(dialog, v));
        BiReport.builder().putKey("da_activity",getPageName())
                .putKey("da_dialog",getPageName() + "-免费试用领取成功")
                .apply("da_dialog_exposure");
        // Exposure is recorded and reported before the dialog is shown.
        DialogUtil.recordExposure(context);
        DialogUtil.show(dialog);
    }

    /**
     * 更新用户信息
     */
    public final void updateUserInfo() {
        boolean isLoggedIn = UserPrefs.getInstance().isLoggedIn(context);
        // Reset to the default first, so a logged-out user or an avatar file that fails to decode
        // never keeps an earlier picture.
        userIcon.setImageResource(R.drawable.default_user_icon);
        if (isLoggedIn) {
            //已登录，设置头像、昵称
            String userId = UserPrefs.getInstance().getUserId(context);
            //用户昵称不为空
            if (!TextUtils.isEmpty(UserPrefs.getInstance().readString(userPrefs, CommonData.USER_NICKNAME))) {
                nicknameText.setText(UserPrefs.getInstance().readString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                //昵称为空，设置手机号码，进行加密隐私
                String phoneNumber = UserPrefs.getInstance().readString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Keeps the first three characters and everything from index 7, e.g.
                    // 12345678901 becomes 123****8901.
                    String pre3Number = phoneNumber.substring(0,3);
                    String end4Number = phoneNumber.substring(7);
                    phoneNumber = pre3Number +"****"+ end4Number;
                    nicknameText.setText(phoneNumber);
                } else {
                    nicknameText.setText(R.string.has_login);
                }
            }
            // The avatar is read from usericon plus the user id inside ImageUtil's user icon dir,
            // decoded sampled to 400 by 400, then cropped to 400 by 400 from the top-left corner;
            // a null decode keeps the default icon.
            String absPath = ImageUtil.getUserIconDir(context) + File.separator + "usericon" + userId;
            Bitmap originBitmap = ImageUtil.decodeSampledBitmap(absPath, 400, 400);
            if (originBitmap != null) {
                Bitmap usableBitmap = ImageUtil.cropBitmap(originBitmap, 400, 400, 0, 0);
                userIcon.setImageBitmap(usableBitmap);
            }
        } else { //未登录，显示欢迎登录
            nicknameText.setText(String.format(context.getString(R.string.welcome_to_da), context.getString(R.string.app_name)));
        }

        //切换账号后刷新菜单
        boolean isSwitchAccount = UserPrefs.getInstance().getBoolean2(userPrefs, "SWITCH_ACCOUNT");
        LogUtil.log("UserCenterFragment", "updateUserInfo: " + isSwitchAccount);
        // After an account switch the whole list is rebuilt, which also drops any coupon hint;
        // otherwise only position 0, the VIP row, is rebound so its best discount is recomputed.
        if (isSwitchAccount) {
            //刷新列表
            menuAdapter.upDateData(buildMenuItems());
        } else {
            //只刷新提示
            menuAdapter.notifyItemChanged(0);
        }
    }

    public void startUpdateDownload() {
        // Listens for download completion and notification clicks; the receiver is registered only
        // once per fragment however often this runs.
        IntentFilter intentFilter = new IntentFilter();
        //下载完成
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        //下载点击通知栏
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            context.registerReceiver(downloadReceiver, intentFilter);
        }
        // Does nothing without a URL from showUpdateDialog.
        if (!StringUtil.isEmpty(downloadUrl) && downloadUrl != null) {
            UpdateDialogUtil.startDownload(context, downloadUrl);
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        // Requires the host to implement ActivityHost; every BI event on this page uses this
        // prefix plus the tab suffix.
        return ((ActivityHost) context).getPageName() + "-我的";
    }

    public final List<MenuItem> buildMenuItems() {
        // Order matters: parseResponseBean writes the coupon hint to index 1 and updateUserInfo
        // rebinds index 0 as the VIP row. The message-setting entry exists only on API 26 and up,
        // at index 4, so the first four positions are the same on every version: 8 items on newer
        // systems, 7 on older ones.
        List<MenuItem> items = new ArrayList<>();

        items.add(new MenuItem(R.drawable.icon_vip, context.getString(R.string.my_vip)));
        items.add(new MenuItem(R.drawable.setting_coupons, context.getString(R.string.coupon_item)));
        items.add(new MenuItem(R.drawable.setting_privacy_setting, context.getString(R.string.privacy_setting)));
        items.add(new MenuItem(R.drawable.setting_check_update, context.getString(R.string.upgrade)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            items.add(new MenuItem(R.drawable.icon_message_setting, context.getString(R.string.message_setting)));
        }
        items.add(new MenuItem(R.drawable.setting_customer_consult, context.getString(R.string.consult_customer_service)));
        items.add(new MenuItem(R.drawable.setting_about_us, context.getString(R.string.about_us)));
        items.add(new MenuItem(R.drawable.setting_infomation_center, context.getString(R.string.my_message)));

        return items;
    }

    public final void fetchTicketInfo() {
        // Offline calls return at once without touching the cache or the throttle time.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        long l = System.currentTimeMillis();
        // The window is 1000*60*5 = 300000 ms; inside it the cached price response is parsed
        // instead, e.g. a resume two minutes after the last request reuses the cache.
        if (l - lastRequestTime < 1000 * 60 * 5) {
            LogUtil.log("UserCenterFragment", "getTicketToServer: 距离上次请求不足5分钟，跳过请求");
            PriceResponseBean responseBean = PayManager.cachedPriceResponse;
            if (responseBean != null) {
                parseResponseBean(responseBean);
            }
            return;
        } else {
            // Set before the request, so a failed request also blocks new ones for five minutes.
            lastRequestTime = l;
        }

        // On success the response string is only logged; ticket data is taken from
        // PayManager.cachedPriceResponse, and any exception while parsing it is caught and logged.
        PayManager.instance.requestPriceInfo(new OkNetUtil.Callback() {
            @Override
            public void onFailed(String str) {
                LogUtil.log("UserCenterFragment", "onfalied = " + str);
            }

            @Override
            public void onSuccess(String response) {//请求价格信息
                LogUtil.log("UserCenterFragment", "response = " + response);
                try {
                    PriceResponseBean responseBean = PayManager.cachedPriceResponse;
                    if (responseBean != null) {
                        parseResponseBean(responseBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log("UserCenterFragment", "exception = " + e.getMessage());
                }
            }
        });

    }

    public final void initViews() {
        rootView.findViewById(R.id.contact_customer_service).setOnClickListener(this);
        userIcon = rootView.findViewById(R.id.iv_icon);
        rootView.findViewById(R.id.main_top).setOnClickListener(this);
        nicknameText = rootView.findViewById(R.id.tv_user_name);
        userTipsText = rootView.findViewById(R.id.user_tips);
        noAdTimeText = rootView.findViewById(R.id.tv_no_ad_time);
        RecyclerView menuRV = rootView.findViewById(R.id.more_setting_recycler);
        List<MenuItem> items = buildMenuItems();
        // Four columns, so the 7 or 8 menu items fill two rows.
        menuRV.setLayoutManager(new GridLayoutManager(context, 4));
        menuAdapter = new BaseRecyclerAdapter<MenuItem>(context, R.layout.item_more_setting, items) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // mDatas and mContext come from BaseRecyclerAdapter; binding reads only each
                // item's icon, title and hint.
                MenuItem menuItem = mDatas.get(position);
                holder.getView(R.id.item_setting_icon).setBackgroundResource(menuItem.icon);
                TextView nameTV = (TextView) holder.getView(R.id.item_setting_name);
                TextView hintTV = (TextView) holder.getView(R.id.item_hint_text);
                // Hidden first because holders are reused; it is shown again only when the item
                // has a hint.
                hintTV.setVisibility(View.GONE);
                nameTV.setText(menuItem.title);
                View notifyPoint = holder.getView(R.id.item_notify_point);
                // The update and message rows hand their dot views to fields so onResume,
                // showUpdateDialog and the message load can toggle them.
                if (menuItem.icon == R.drawable.setting_check_update) {
                    updateRedDot = notifyPoint;
                }
                if (menuItem.icon == R.drawable.setting_infomation_center) {
                    infoCenterDot = notifyPoint;
                }
                if (menuItem.icon == R.drawable.icon_vip) {
                    //计算最优券
                    bestDiscount = PayManager.instance.getBestDiscount(mContext, hintTV);
                }
                if (!TextUtils.isEmpty(menuItem.hint)) {
                    hintTV.setText(menuItem.hint);
                    hintTV.setVisibility(View.VISIBLE);
                }
                // Every bind sets the row's dot from the stored update state or the last message
                // load; onResume and the message load also update it.
                boolean showDot = false;
                if (menuItem.icon == R.drawable.setting_check_update) {
                    showDot = PrefsHelper.getInstance(mContext).getBoolean("isNewVersion", false)
                            && !PrefsHelper.getInstance(mContext).getBoolean("update_ignore", false);
                } else if (menuItem.icon == R.drawable.setting_infomation_center) {
                    showDot = hasUnreadMessages;
                }
                notifyPoint.setVisibility(showDot ? View.VISIBLE : View.GONE);

                // Clicks are dispatched on the icon resource, not on the position.
                holder.itemView.setOnClickListener(v -> onItemClick(menuItem, hintTV, v));
            }

            private void onItemClick(MenuItem menuItem, TextView hintTV, View v) {
                int icon = menuItem.icon;
                if (icon == R.drawable.icon_vip) {//我的vip
                    // Adds the best discount's name and id to the click event when one exists,
                    // passes its ticketId to the VIP route, then also calls openVipPage.
                    BiReport wrapper = BiReport.builder().putKey("da_activity", getPageName())
                            .putKey("da_view", getPageName() + "-我的会员");
                    if (bestDiscount != null) {
                        wrapper.putKey("da_ticket_name", bestDiscount.getName())
                                .putKey("da_ticket_id", bestDiscount.getId());
                    }
                    wrapper.apply("da_click");
                    Router router = Router.from(mContext);
                    if (bestDiscount != null) router.putParam("ticketId",bestDiscount.getTicketId());
                    router.navigate("vipMember2");
                    PayManager.instance.openVipPage(mContext);

                } else if (icon == R.drawable.setting_coupons) {//我的优惠券
                    BiReport.builder().clickView(getPageName(),getPageName() + "-优惠券");
                    // Runs only when a hint is showing and tickets exist: the current ids are
                    // saved as seen, so the next parseResponseBean finds nothing new and sets no
                    // hint. For example expiring [a] and available [b, c] are merged and stored as
                    // a,b,c.
                    if (!TextUtils.isEmpty(menuItem.hint) && !(expiringTicketIds.isEmpty() && availableTicketIds.isEmpty())) {
                        expiringTicketIds.addAll(availableTicketIds);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < expiringTicketIds.size(); i++) {
                            sb.append(expiringTicketIds.get(i));
                            if (i < expiringTicketIds.size() - 1) {
                                sb.append(",");
                            }
                        }
                        LogUtil.log("UserCenterFragment", "onBindViewHolder: sb=" + sb);
                        SpM.putString(mContext, "alipay", "current_ticket_id_list", sb.toString());
                        hintTV.setVisibility(View.GONE);
                        // Clearing the hint on the model keeps later binds from showing it again.
                        menuItem.hint = null;
                    }
                    Router.from(mContext).navigate("myTicket");
                } else if (icon == R.drawable.setting_privacy_setting) {//隐私设置
                    BiReport.builder().clickView(getPageName(),getPageName() + "-隐私设置");
                    Intent intent = new Intent(mContext, PrivacySettingActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (icon == R.drawable.setting_check_update) {//检查更新
                    BiReport.builder().clickView(getPageName(),getPageName() + "-检查更新");
                    // The check runs off the main thread; checking is flagged first, and a false
                    // result from checkUpdate gives the up-to-date toast.
                    ThreadUtil.runAsync(() -> {
                        UpdateManager.getInstance(mContext).setChecking(true);
                        if (!UpdateManager.getInstance(mContext).checkUpdate(mContext, true)) {
                            ToastUtil.showToast(mContext, R.string.now_is_new_version);
                        }
                    });
                } else if (icon == R.drawable.img_purchase_records) {//购买记录
                    BiReport.builder().clickView(getPageName(),getPageName() + "-购买记录");
                    startActivity(new Intent(mContext, BuyRecorderActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (icon == R.drawable.setting_about_us) {
                    BiReport.builder().clickView(getPageName(),getPageName() + "-关于");
                    // Implicit intent limited to this app's package, started with NEW_TASK.
                    Intent intent = new Intent("show_about");
                    intent.setPackage(mContext.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (icon == R.drawable.setting_customer_consult) {
                    BiReport.builder().clickView(getPageName(),getPageName() + "-联系客服");
                    startActivity(new Intent(mContext, CustomerConsultActivity.class));
                } else if (icon == R.drawable.icon_install_setting){
                    BiReport.builder().clickView(getPageName(),getPageName() + "-分身类型");
                    startActivity(new Intent(mContext, InstallTypeSettingActivity.class));
                } else if (icon == R.drawable.icon_message_setting) {
                    BiReport.builder().clickView(getPageName(),getPageName() + "-通知设置");
                    startActivity(new Intent(mContext, MessageSettingActivity.class));
                } else if (icon == R.drawable.setting_infomation_center){
                    BiReport.builder().clickView(getPageName(),getPageName() + "-我的消息");
                    // Navigation to the information center happens inside hideInfoDot.
                    hideInfoDot();
                }
            }
        };
        menuRV.setAdapter(menuAdapter);

        freeTrialButton = rootView.findViewById(R.id.get_free_trial);
        freeTrialContent = rootView.findViewById(R.id.get_free_trial_content);
        freeTrialButton.setOnClickListener(this);
    }

    /**
     * Rebuilds both ticket lists and decides whether the coupon row needs a hint. The stored
     * current_ticket_id_list is split with limit -1, which keeps trailing empty entries; an empty
     * value gives an empty list.
     */
    public final void parseResponseBean(@NonNull PriceResponseBean responseBean) {
        String url = responseBean.getUrl();
        List<DiscountBean> ticketsList = responseBean.getTickets();
        boolean hasNewTicket = false;
        String currentTicketIds = SpM.getString(context, "alipay", "current_ticket_id_list", "");
        LogUtil.log("UserCenterFragment", "parseResponseBean: currentTicketIds = " + currentTicketIds);
        List<String> currentIdList = new ArrayList<>();
        if (!TextUtils.isEmpty(currentTicketIds)) {
            String[] ids = currentTicketIds.split(",", -1);
            currentIdList = new ArrayList<>(Arrays.asList(ids));
        }
        // Cleared each time so the lists always match the latest response.
        expiringTicketIds.clear();
        availableTicketIds.clear();
        if (ticketsList != null) {
            LogUtil.log("UserCenterFragment", "ticketsList size = " + ticketsList.size() + ", " + currentIdList);
            for (int i = 0; i < ticketsList.size(); i++) {
                DiscountBean bean = ticketsList.get(i);
                // Null, unavailable and already expired tickets (expire time not after server
                // time) are skipped.
                if (bean != null && bean.isAvailable()) {//有效的
                    long time = bean.getExpireTime();
                    long l1 = responseBean.getServerTime();
                    String id = bean.getId();
                    if (time > l1) {
                        long span = time - l1;
                        // 60*60*24*3 = 259200, three days when both times are in seconds; e.g. a
                        // span of 100000 goes to the expiring list, 300000 to the available list.
                        if (span <= 60 * 60 * 24 * 3) {//最后三天内，进行到期提醒
                            expiringTicketIds.add(id);
                        } else {
                            //待使用
                            availableTicketIds.add(id);
                        }

                        // Any valid ticket whose id is not in the stored seen list marks the
                        // response as new.
                        if (!currentIdList.contains(id)) {
                            hasNewTicket = true;
                        }
                    }
                }
            }
        }
        LogUtil.log("UserCenterFragment", "url = " + url + ", " + hasNewTicket);
        //刷新优惠券提示
        if (hasNewTicket) {
            // A new ticket always lands in one of the two lists, so a hint is set, with expiring
            // taking precedence over available; index 1 is the coupon row from buildMenuItems.
            List<MenuItem> datas = menuAdapter.getDatas();
            if (datas.size() > 2) {
                MenuItem menuItem = datas.get(1);
                if (!expiringTicketIds.isEmpty()) {
                    menuItem.setHint(getString(R.string.ticket_will_overdue));
                } else if (!availableTicketIds.isEmpty()) {
                    menuItem.setHint(getString(R.string.wait_for_use));
                }
                menuAdapter.notifyItemChanged(1);
            }
        }
    }

    public final void showUpdateDialog(Bundle data) {
        // Stored so the dialog's right button can start the download later.
        downloadUrl = data.getString("url");
        // A newer version clears an earlier ignore and shows the dot, but only once the update row
        // has been bound.
        if (null != updateRedDot) {
            PrefsHelper.getInstance(context).remove("update_ignore");
            updateRedDot.setVisibility(View.VISIBLE);
        }
        Dialog upDateDialog = UpdateDialogUtil.createUpdateDialog(context, data, new CommonDialog.LogoutDialogCallback() {
            @Override
            public void onClickLeft(Dialog ignoreDialog) {
                // Left button means ignore: the flag is persisted so onResume and the row binding
                // keep the dot hidden until a later newer version clears it.
                if ((ignoreDialog != null) && (ignoreDialog.isShowing())) {
                    ignoreDialog.dismiss();
                }
                if (null != updateRedDot) {
                    PrefsHelper.getInstance(context).putBoolean("update_ignore", true);
                    updateRedDot.setVisibility(View.GONE);
                }

            }

            @Override
            public void onClickRight(Dialog updateDialog) {
                if ((updateDialog != null) && (updateDialog.isShowing())) {
                    updateDialog.dismiss();
                }
                UserCenterFragment.this.startUpdateDownload();
            }
        });
        if ((upDateDialog != null) && (upDateDialog.isShowing())) {
            upDateDialog.dismiss();
        }
        // Shown non-cancelable, so Back cannot dismiss it, and only when the context is an
        // Activity that is not finishing.
        if ((upDateDialog != null) && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            upDateDialog.setCancelable(false);
            upDateDialog.show();
        }
    }
}
