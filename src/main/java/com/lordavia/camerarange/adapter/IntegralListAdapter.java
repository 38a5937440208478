package com.lordavia.camerarange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordavia.camerarange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the points history: what the points were for, the points and the time. Each entry is
 * read through its JSON form, so server beans and plain maps show alike; an empty list shows one
 * "no records" row.
 */
public class IntegralListAdapter extends RecyclerView.Adapter<IntegralListAdapter.Holder> {
    public final Context context;
    public final RecyclerView recyclerView;
    public final List<Object> data = new ArrayList<>();
    public final Gson gson = new Gson();

    public IntegralListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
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
        JsonElement tree = gson.toJsonTree(data.get(position));
        JsonObject item = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        holder.name.setText(text(item, "title"));
        String score = text(item, "score");
        // Spent points come as negative numbers and keep their sign.
        holder.score.setText(score.isEmpty() || score.startsWith("-") ? score : "+" + score);
        holder.time.setText(text(item, "created_at"));
    }

    /**
     * The entry's value under the key (ScoreHistory's field name), as text; empty when it has none.
     */
    public static String text(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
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
