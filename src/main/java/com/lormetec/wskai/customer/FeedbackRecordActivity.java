package com.lormetec.wskai.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.AppRecordManager;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.ViewHolder;
import com.lormetec.wskai.shortcut.BaseStatusBarActivity;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import java.util.ArrayList;
import java.util.List;

/** The user's earlier feedbacks and the replies to them, as the server lists them. */
public class FeedbackRecordActivity extends BaseStatusBarActivity {

    private static final String TAG = "FeedbackRecordActivity";
    private BaseRecyclerAdapter<FeedbackRequestInfo> adapter;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.ll_feedback_record_empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_feedback_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<FeedbackRequestInfo>(this, R.layout.item_feedback_record, new ArrayList<>()) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                FeedbackRequestInfo record = mDatas.get(position);
                ((TextView) holder.getView(R.id.tv_feedback_content)).setText(record.getContent());
                ((TextView) holder.getView(R.id.tv_feedback_time)).setText(record.getUploadTime());
                ((TextView) holder.getView(R.id.tv_feedback_reply)).setText(record.getReplyStatus() == 1
                        ? record.getReplyContent() : mContext.getString(R.string.feedback_not_replied));
            }
        };
        recyclerView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        String params = AppRecordManager.getInstance().buildRequestParams(this, UserPrefs.getInstance().getUserId(this)).toString();
        OkNetUtil.getInstance().post(CommonData.FEEDBACK_RECORD_URL, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onFailed(String info) {
                LogUtil.d(TAG, "onFailed: " + info);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response) {
                List<FeedbackRequestInfo> records = null;
                try {
                    ApiResponse<List<FeedbackRequestInfo>> answer = new Gson().fromJson(response,
                            new TypeToken<ApiResponse<List<FeedbackRequestInfo>>>() {
                            }.getType());
                    records = answer == null ? null : answer.data;
                } catch (Exception e) {
                    LogUtil.d(TAG, "onSuccess: bad answer " + response);
                }
                if (records == null || records.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.upDateData(records);
                }
            }
        });
    }

    @Override
    public String getPageTitle() {
        return "反馈记录";
    }
}
