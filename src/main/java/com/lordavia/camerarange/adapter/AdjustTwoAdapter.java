/*
 * Adapts a camera list, fetched once in the constructor, to a list view: count, item and id all
 * index that one list. Each row is the platform's single-line text item showing the camera's type.
 */
package com.lordavia.camerarange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavia.camerarange.db.xddistance.CameraInfo;
import com.lordavia.camerarange.db.xddistance.CameraInfoImpl;

import java.util.List;

/**
 * The camera list of the height calibration. It lists CameraInfoImpl.findAll() in its order,
 * since Dialog_adjust_two_check reads the picked row from the same list by position.
 */
public class AdjustTwoAdapter extends BaseAdapter {
    public final List<CameraInfo> cameraInfos;
    public final LayoutInflater inflater;

    public AdjustTwoAdapter(Context context) {
        // The adapter never fetches again after construction, so the rows stay those of this one
        // call.
        cameraInfos = CameraInfoImpl.getInstance(context).findAll();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cameraInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return cameraInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which fits the by-position lookup of the picked row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused when given; simple_list_item_1's root is a TextView, which
            // is why the cast below holds.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(cameraInfos.get(position).getType()));
        return convertView;
    }
}
