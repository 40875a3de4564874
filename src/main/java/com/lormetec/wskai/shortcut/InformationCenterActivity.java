package com.lormetec.wskai.shortcut;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hd.MessageCenter;
import id.MessageItem;

/**
 * The message centre (route "informationCenter"): the user's messages from the same list the
 * unread dot and the home badge count, newest first. Opening it marks the listed messages read on
 * the server, so the home's badge counts none of them when it next loads the list. Guess: like the
 * other routes it needs a login, as UserCenterFragment navigates with the default.
 */
public class InformationCenterActivity extends BaseStatusBarActivity {

    private final List<MessageItem> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_center);
        findViewById(R.id.message_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        list.setAdapter(new BaseRecyclerAdapter<MessageItem>(this, R.layout.item_message, messages) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                MessageItem item = mDatas.get(position);
                ((TextView) holder.getView(R.id.message_title)).setText(item.getTitle());
                ((TextView) holder.getView(R.id.message_content)).setText(item.getContent());
                ((TextView) holder.getView(R.id.message_time)).setText(format.format(new Date(item.getTime() * 1000)));
            }
        });
        MessageCenter.getInstance().loadMessages(this, loaded -> {
            if (loaded != null) {
                messages.addAll(loaded);
                messages.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
                list.getAdapter().notifyDataSetChanged();
                MessageCenter.getInstance().markRead(this, loaded);
            }
            findViewById(R.id.message_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
