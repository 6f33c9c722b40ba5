/*
 * RecyclerView adapter for AppWidgetProviderInfo lists such as WeatherRepository.loadWidgetList
 * produces. Each row shows the provider's label and an image from the provider's own package. It
 * starts empty and shows nothing until setListData replaces the list and redraws every row.
 */
package com.brinedor.weather.widget.views;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本公司小部件列表: 名称和预览图.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> {

    private final Context context;
    private List<AppWidgetProviderInfo> listData = new ArrayList<>();

    public WidgetAdapter(Context context) {
        this.context = context;
    }

    public void setListData(List<AppWidgetProviderInfo> listData) {
        // Keeps the caller's list by reference, so later changes to that list affect the rows
        // shown.
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppWidgetProviderInfo info = listData.get(position);
        holder.name.setText(info.label);
        // previewImage is 0 when the provider declares none. Both ids belong to the provider's
        // package, so they are resolved there rather than in this app.
        int image = info.previewImage != 0 ? info.previewImage : info.icon;   //没有预览图时用图标
        holder.preview.setImageDrawable(context.getPackageManager()
                .getDrawable(info.provider.getPackageName(), image, null));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView preview;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            preview = itemView.findViewById(R.id.iv_preview);
        }
    }
}
