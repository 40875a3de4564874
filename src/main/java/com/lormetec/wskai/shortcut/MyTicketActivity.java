package com.lormetec.wskai.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.pay.PayManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.R;
import com.lormetec.wskai.pay.counts.BaseRecyclerAdapter;
import com.lormetec.wskai.pay.counts.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's tickets, to pick one for a purchase. The pay page (extra "from") hands the tickets
 * over through setTicketData (a JSON array of DiscountBean) and the server time in seconds as the
 * extra "serverCurrentTime"; opened otherwise (the mine tab's "myTicket" route) it lists the tickets
 * of PayManager.cachedPriceResponse at its server time. The usable, unexpired ones are listed with
 * their expiry, and a tap returns the ticket as the extra "ticketBean" with RESULT_OK.
 */
public class MyTicketActivity extends BaseStatusBarActivity {

    private static String ticketData;

    public static void setTicketData(String data) {
        ticketData = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket);
        findViewById(R.id.ticket_back).setOnClickListener(v -> finish());
        PriceResponseBean cached = PayManager.cachedPriceResponse;
        long serverTime = getIntent().getLongExtra("serverCurrentTime", cached != null ? cached.getServerTime() : 0L);
        List<DiscountBean> tickets = new ArrayList<>();
        for (DiscountBean bean : getIntent().hasExtra("from") ? parse(ticketData) : PayManager.getTickets(cached)) {
            if (bean.isAvailable() && bean.getExpireTime() > serverTime) {
                tickets.add(bean);
            }
        }
        findViewById(R.id.ticket_empty).setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.ticket_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BaseRecyclerAdapter<DiscountBean>(this, R.layout.item_my_ticket, tickets) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                DiscountBean bean = mDatas.get(position);
                ((TextView) holder.getView(R.id.ticket_name)).setText(bean.getName());
                ((TextView) holder.getView(R.id.ticket_value)).setText(String.valueOf(bean.getValue()));
                ((TextView) holder.getView(R.id.ticket_expire)).setText(getString(R.string.ticket_expire_time,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(bean.getExpireTime() * 1000))));
                holder.itemView.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra("ticketBean", bean));
                    finish();
                });
            }
        });
    }

    private static List<DiscountBean> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<DiscountBean> list = new Gson().fromJson(json, new TypeToken<List<DiscountBean>>() {}.getType());
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
