/*
 * Shows a feedback form and submits it through AppRecordManager. The user picks one type, writes
 * up to 128 characters, names an app, gives a contact that is either an 11-digit mobile number or
 * a 5 to 10 digit number, and attaches up to three pictures. onCreate must call initViews first,
 * because afterTextChanged reads the fields it assigns and runs on every edit of the three inputs,
 * enabling submit only when all are filled and the contact validates. The bitmaps and picPaths
 * lists stay index-aligned through the add and delete handlers, and the path list goes out with
 * the request.
 */
package com.lormetec.wskai.shortcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.pay.counts.ImageUtil;
import com.lormetec.wskai.util.LogUtil;

import ej.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.NetworkUtil;

public class FeedbackActivity extends BaseActivity implements TextWatcher {
    public final String TAG = "FeedbackActivity";
    public Button submitButton;
    public EditText feedbackInput;
    public EditText contactInput;
    public TextView wordNum;
    public TextView wordNumTotal;
    public AppRecordManager feedbackService;
    public EditText appNameInput;
    public Context context;

    /**
     * Filled once from the feedback_tag_list resource in initTypes, one entry per "name||tag"
     * string.
     */
    public List<TypeBean> types = new ArrayList<>();

    /**
     * Only buttons with a non-empty name are added here, so indexes can differ from types; used to
     * uncheck the other buttons by hand.
     */
    public List<RadioButton> typeButtons = new ArrayList<>();
    /**
     * Integer tag of the checked type button, or -1 until one is checked; onSubmitClick refuses to
     * send while it is negative.
     */
    public int selectedType = -1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for the contact, feedback and app name inputs alike, so the whole form is
        // re-validated whatever field changed.
        Editable ceelphone = contactInput.getText();
        boolean edit1Flag = !TextUtils.isEmpty(ceelphone.toString()) && !TextUtils.isEmpty(feedbackInput.getText().toString()) && !TextUtils.isEmpty(appNameInput.getText().toString()) &&
                (isPhoneNumber(ceelphone.toString()) || isQqNumber(ceelphone.toString()));
        // The button is only disabled here, so onSubmitClick still repeats its own checks before
        // sending.
        submitButton.setEnabled(edit1Flag);

        int totalNumber = feedbackInput.getText().toString().length();
        if (totalNumber == 0) {
            wordNum.setVisibility(View.GONE);
            wordNumTotal.setVisibility(View.GONE);
        } else {
            wordNum.setVisibility(View.VISIBLE);
            wordNumTotal.setVisibility(View.VISIBLE);
            // Above 128 characters the counter keeps its last shown value; the 128 limit itself is
            // enforced on submit.
            if (totalNumber <= 128) {
                wordNum.setText(String.valueOf(totalNumber));
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        setContentView(R.layout.ly_feedback);
        // Must precede the listener setup below, which uses contactInput and the counter views
        // that initViews assigns.
        this.initViews();

        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        feedbackService = AppRecordManager.getInstance();
        // init gets the activity context before any submitFeedback call made from onSubmitClick.
        feedbackService.init(context);
        ((EditText) findViewById(R.id.et_contact_info)).addTextChangedListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        contactInput.addTextChangedListener(this);

        NestedScrollView scrollView = findViewById(R.id.activity_scroll_view_layout);
        EditText feedbackInputEditText = findViewById(R.id.editTextFeedback);
        feedbackInputEditText.addTextChangedListener(this);
        feedbackInputEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Lets the long feedback box scroll its own text inside the NestedScrollView instead of
        // the page stealing the drag.
        feedbackInputEditText.setOnTouchListener((view, motionEvent) -> {
            boolean canScroll = feedbackInputEditText.canScrollVertically(-1) || feedbackInputEditText.canScrollVertically(1);
            LogUtil.d(TAG, "onCreate: canScroll=" + canScroll);
            if (canScroll) {
                //编辑框可以滚动时由其处理触摸事件，抬起后再交还父控件
                scrollView.requestDisallowInterceptTouchEvent(true);
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false leaves the EditText's normal touch handling (cursor, selection,
            // scrolling) in place.
            return false;
        });

        // Tapping the empty area closes the keyboard using that area's window token.
        FeedbackActivity.this.findViewById(R.id.noInput).setOnClickListener(view -> FeedbackActivity.this.hideKeyboard(view));
        picContainer = findViewById(R.id.ll_upload_pic);
        // Draws the initial picture row, which with no pictures is a single add slot; picContainer
        // must be set first.
        updateViewList();
        initTypes();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(View view) {
        //mImm软键盘管理
        InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void onBackClick(View v) {
        finish();
    }


    /**
     * Builds type buttons from a string array and lays them out by hand with margins inside a
     * RelativeLayout, wrapping to a new 40dp row when the next button would pass maxWidth.
     */
    public final void initTypes() {
        RelativeLayout rl_type = findViewById(R.id.rl_type);
        String[] feedbackTypes = getResources().getStringArray(R.array.feedback_tag_list);
        int left = dpToPx(18);
        for (int i = 0; i < feedbackTypes.length; i++) {
            // Each entry must contain "||"; otherwise split[1] in the log line below throws. The
            // second part must parse as an int, since onTypeChecked calls parseInt on it.
            String[] split = feedbackTypes[i].split("\\|\\|");
            LogUtil.d(TAG, "initType: split = " + split[0] + ", " + split[1]);
            types.add(new TypeBean(split[0], split[1]));
        }
        if (types.isEmpty()) {
            rl_type.setVisibility(View.GONE);
            return;
        } else {
            rl_type.setVisibility(View.VISIBLE);
        }
        rl_type.measure(0, 0);
        int maxWidth = DensityUtil.getScreenWidth(context) - left;
        int currentSumWidth = 0;
        int currentHeightTop = dpToPx(12);
        for (int i = 0; i < types.size(); i++) {
            TypeBean typeBean = types.get(i);
            // 如果名称为空, 不显示
            if (TextUtils.isEmpty(typeBean.type)) {
                continue;
            }
            RadioButton cb = new RadioButton(context);
            // Four buttons per row. For a 1080px screen at density 3: maxWidth = 1080 - 54 = 1026,
            // width = (1026 - 72) / 4 = 238, step = 238 + 18 = 256, so lefts are 0, 256, 512, 768
            // and the fifth (1024 + 238 > 1026) wraps.
            int width = (maxWidth - dpToPx(24)) / 4;
            LogUtil.d(TAG, "initType: width = " + width + ", " + currentSumWidth + ", " + maxWidth);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, dpToPx(32));
            // Removes the radio circle so the button is just a centered label on the item
            // background.
            cb.setButtonDrawable(null);
            cb.setText(typeBean.type);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            int color_058eff = context.getResources().getColor(R.color.color_058eff);
            cb.setTextColor(color_058eff);
            cb.setSingleLine();
            cb.setPadding(dpToPx(3), 0, dpToPx(3), 0);
            cb.setGravity(Gravity.CENTER);
            cb.setBackgroundResource(R.drawable.bg_item_feedback);
            typeButtons.add(cb);
            rl_type.addView(cb);
            // Checked before placing the button, so a button that would overflow starts the next
            // row at left 0, 40dp lower.
            if (currentSumWidth + width > maxWidth) {
                currentHeightTop += dpToPx(40);
                currentSumWidth = 0;
            }
            lp.leftMargin = currentSumWidth;
            lp.topMargin = currentHeightTop;
            cb.setLayoutParams(lp);
            currentSumWidth += width + dpToPx(6);
            // The buttons share no RadioGroup; onTypeChecked enforces that only one stays checked.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> onTypeChecked(color_058eff, buttonView, isChecked));
            LogUtil.d(TAG, "initType: " + typeBean);
            cb.setTag(typeBean.tag);
        }
        // Height covers the last row's top plus one 40dp row, because margin-positioned children
        // need an explicit parent height.
        rl_type.getLayoutParams().height = currentHeightTop + dpToPx(40);
        rl_type.invalidate();
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Checking a button stores its tag as selectedType, turns its text white and unchecks every
     * other button. Those calls fire this method again with isChecked false, which restores their
     * normal color.
     */
    private void onTypeChecked(int selectColor, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.color_ffffff));
            selectedType = Integer.parseInt(buttonView.getTag().toString());
            for (int i = 0; i < typeButtons.size(); i++) {
                RadioButton item = typeButtons.get(i);
                if (buttonView != item) {
                    item.setChecked(false);
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
            }
        } else {
            buttonView.setTextColor(selectColor);
        }
    }

    public class TypeBean {
        public String type;
        public String tag;
        public boolean isCheck;

        public TypeBean(String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + isCheck +
                    '}';
        }
    }

    /**
     * 手机号验证
     */
    public boolean isPhoneNumber(String ceelphone) {
        // 验证手机号码
        if (ceelphone != null && ceelphone.length() == 11) {
            // Accepts 11 digits that start with 1 and whose second and third digits fall in the
            // listed ranges; the length test above skips the regex for other lengths.
            String phonePb = "^1(3[0-9]|4[01456789]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";

            Pattern p = Pattern.compile(phonePb);
            Matcher m = p.matcher(ceelphone);
            return m.matches();
        } else {
            return false;
        }
    }

    public boolean isQqNumber(String ceelphone) {
        // Five to ten digits with no leading zero; a null argument would throw here, unlike
        // isPhoneNumber.
        String qqBP = "^[1-9][0-9]{4,9}$";
        Pattern p = Pattern.compile(qqBP);
        Matcher m = p.matcher(ceelphone);
        return m.matches();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        this.contactInput = findViewById(R.id.et_contact_info);
        contactInput.setTypeface(TypefaceUtil.getTypeface(this));
        this.feedbackInput = findViewById(R.id.editTextFeedback);
        appNameInput = findViewById(R.id.et_app_name);
        // The app name input gets its watcher here, while the contact and feedback inputs get
        // theirs in onCreate.
        appNameInput.addTextChangedListener(this);
        this.feedbackInput.setTypeface(TypefaceUtil.getTypeface(this));
        wordNum = findViewById(R.id.word_num);
        wordNumTotal = findViewById(R.id.word_num_total);
        this.submitButton = findViewById(R.id.button_feedback_submit);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View v) {
        String qqNumber = contactInput.getText().toString();
        String appName = appNameInput.getText().toString();
        // An invalid contact is sent as an empty string, not rejected.
        if (!isPhoneNumber(qqNumber) && !isQqNumber(qqNumber)) {
            qqNumber = "";
        }
        String content = feedbackInput.getText().toString();
        LogUtil.d(TAG, "onClick: qqNumber=" + qqNumber);
        // Checks run in order: network, contact length, empty content, content over 128
        // characters, no type chosen; the first failure shows a toast and nothing is sent.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            //网络状态判断
            Toast.makeText(getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if (qqNumber.length() > 32) {
            Toast.makeText(getApplicationContext(), R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content == null || content.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        } else if (content != null && content.length() > 128) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content_long, Toast.LENGTH_SHORT).show();
            return;
        } else if (selectedType < 0) {
            Toast.makeText(getApplicationContext(), R.string.type_notice, Toast.LENGTH_SHORT).show();
            return;
        }
        FeedbackRequestInfo feedbackRequestInfo = new FeedbackRequestInfo();
        feedbackRequestInfo.setContent(content);
        feedbackRequestInfo.setType(selectedType);
        feedbackRequestInfo.setPhoneNum(qqNumber);
        feedbackRequestInfo.setAppName(appName);
        // Passes the same list object that the picture handlers fill.
        feedbackRequestInfo.setLocalPathList(picPaths);
        feedbackService.submitFeedback(feedbackRequestInfo);
        contactInput.setText("");
        feedbackInput.setText("");
        ToastUtil.showToast(context, R.string.feedback_submit_success);
        // The 100ms delay lets the success toast start and the keyboard hide before the activity
        // closes.
        ThreadUtil.postDelayed(() -> {
            FeedbackActivity.this.finish();
        }, 100L);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 按下时隐藏软键盘
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (submitButton != null) {
                imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ShareHelper.onForeground();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShareHelper.onForeground();
    }

    @NonNull
    @Override
    public String getPageName() {
        return "意见反馈";
    }

    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> picPaths = new ArrayList<>();
    public LinearLayout picContainer;
    public final int maxPicCount = 3;
    public final int maxPicSize = 204800;

    /**
     * Rebuilds the picture row from bitmaps: count + 1 slots, capped at 3, where the last slot is
     * the add button unless three pictures are held. With 0 pictures there is 1 add slot, with 2
     * there are 3 slots (2 images, 1 add), and with 3 there are 3 images.
     */
    public final void updateViewList() {
        picContainer.removeAllViews();
        LogUtil.d(TAG, "updateViewList: size=" + bitmaps.size());
        int length = Math.min(bitmaps.size() + 1, 3);
        for (int position = 0; position < length; position++) {
            boolean isAddPotition = position == length - 1 && bitmaps.size() != 3;
            View upload = LayoutInflater.from(context).inflate(R.layout.item_feedback_upload_pic, null);
            ImageView uploadImage = upload.findViewById(R.id.iv_upload_pic);
            ImageView deleteImage = upload.findViewById(R.id.iv_upload_pic_del);
            if (isAddPotition) {
                deleteImage.setVisibility(View.GONE);
                uploadImage.setOnClickListener(v -> onAddPicClick(uploadImage, v));
            } else {
                deleteImage.setVisibility(View.VISIBLE);
                uploadImage.setImageBitmap(bitmaps.get(position));
                // A copied local, because the lambda needs an effectively final index.
                int finalPosition = position;
                deleteImage.setOnClickListener(v -> onDeletePicClick(finalPosition, v));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(80));
            // Only the first two slots get a right margin, so there is no trailing gap after the
            // third.
            if (position < 2) {
                layoutParams.rightMargin = dpToPx(20);
            }
            picContainer.addView(upload, layoutParams);
        }
    }

    private void onAddPicClick(ImageView uploadImage, View source) {
        hideSoftInput(context, uploadImage);
        // Extra guard against adding past maxPicCount, though the add slot is not drawn once three
        // pictures are held.
        if (bitmaps.size() < maxPicCount) {
            loadPicture(uploadImage);
        }
    }

    private void onDeletePicClick(int finalPosition, View v) {
        // Removes from both lists at the same index to keep them aligned, then redraws so later
        // slots get new indexes.
        bitmaps.remove(finalPosition);
        picPaths.remove(finalPosition);
        updateViewList();
    }

    public final void loadPicture(ImageView uploadImage) {
        LogUtil.d(TAG, "getBitmap: ");
        ImageUtil.getInstance().pickImage(this, new ImageUtil.LoadListener() {

            @Override
            public void onLoadFailed(String path) {
                LogUtil.d(TAG, "imageLoadFailed: ");
                ToastUtil.showMessage(context, getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void onLoadComplete(String path) {
                LogUtil.d(TAG, "imageLoadComplete: path = " + path);
                // Decodes at the add slot's current size to limit memory, then rotates by the
                // degree read for that path. A null decode leaves both lists unchanged and shows
                // an error.
                Bitmap bitmap = ImageUtil.decodeSampledBitmap(path, uploadImage.getWidth(), uploadImage.getHeight());
                if (bitmap != null) {
                    int rotaingDegree = ImageUtil.readRotationDegree(path);
                    bitmap = ImageUtil.rotateBitmap(rotaingDegree, bitmap);
                    LogUtil.d(TAG, "imageLoadComplete: bitmap=" + bitmap);
                    bitmaps.add(bitmap);
                    picPaths.add(path);
                    updateViewList();
                } else {
                    ToastUtil.showMessage(context, context.getResources().getString(R.string.custom_more_error));
                }
            }
        }, false, true);
    }


    /**
     * Does nothing when either argument is null or the input method service is missing.
     */
    public final void hideSoftInput(Context context, View view) {
        if (view != null && context != null) {
            InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m != null) {
                m.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
