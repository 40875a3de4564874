package com.android.app.cloud.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.cloud.data.CloudAppManager;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import app.cloud.appmenu.AppRecycleViewAdapter;

/**
 * The cloud-phone panel of the home screen: the cloud grid (3 a row, a divider takes a row), built
 * off the main thread and built again on "&lt;pkg&gt;.action.cloud.refresh.data".
 */
public class CloudFragment extends Fragment {

    public AppRecycleViewAdapter adapter;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        GridLayoutManager layout = new GridLayoutManager(requireContext(), 3);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 4 ? 3 : 1;
            }
        });
        list.setLayoutManager(layout);
        adapter = new AppRecycleViewAdapter(requireActivity(), new ArrayList<>());
        list.setAdapter(adapter);
        IntentFilter filter = new IntentFilter(requireContext().getPackageName() + ".action.cloud.refresh.data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(refreshReceiver, filter);
        }
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(refreshReceiver);
    }

    /** Builds the list again (the phones come from the cloud service) and shows it. */
    public void refresh() {
        Activity activity = requireActivity();
        ThreadUtil.execute(() -> {
            List<CloudAppInfo> cells = CloudAppManager.instance.getCloudAppList(activity);
            ThreadUtil.runOnUiThread(() -> adapter.updateAppInfoList(cells));
        });
    }
}
