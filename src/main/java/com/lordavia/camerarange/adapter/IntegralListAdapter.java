package com.lordavia.camerarange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.entiy.ScoreHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the points history (the server's ScoreHistory entries): what the points were for, the
 * points and the time; an empty list shows one "no records" row.
 */
public class IntegralListAdapter extends RecyclerView.Adapter<IntegralListAdapter.Holder> {
    public final Context context;
    public final List<ScoreHistory> data = new ArrayList<>();

    public IntegralListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setData(List list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.isEmpty() ? 1 : data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_integral, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (data.isEmpty()) {
            holder.name.setText(R.string.score_history_empty);
            holder.score.setText("");
            holder.time.setText("");
            return;
        }
        ScoreHistory item = data.get(position);
        holder.name.setText(item.getTitle());
        // Spent points come as negative numbers and keep their sign.
        holder.score.setText(item.getScore() < 0 ? String.valueOf(item.getScore()) : "+" + item.getScore());
        holder.time.setText(item.getCreated_at());
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView score;
        public final TextView time;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_integral_name);
            score = itemView.findViewById(R.id.tv_integral_score);
            time = itemView.findViewById(R.id.tv_integral_time);
        }
    }
}
