/*
 * Binds a list of PictureInfo records to RecyclerView rows. The owner fills the list through
 * clearPictures and addPictures and must then notify the adapter itself, since neither method
 * does. Each bind loads the photo file with Picasso and wires click, long-click and delete to the
 * OnItemActionListener, reporting the row's current adapter position. normalMode is read only at
 * bind time, so rows must be rebound after it changes.
 */
package com.lordavia.camerarange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.R;
import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved measurement photos of the history list: a thumbnail with its value and time. Outside
 * normal mode (the selection mode a long press starts) each item shows a delete button.
 */
public class HomePicturesRecyclerAdapter extends RecyclerView.Adapter<HomePicturesRecyclerAdapter.PictureHolder> {

    /**
     * Thumbnails are decoded at most this wide; the height follows the photo's aspect ratio.
     */
    private static final int THUMBNAIL_WIDTH = 480;

    private final Context context;
    private final ArrayList<PictureInfo> pictures = new ArrayList<>();
    private OnItemActionListener listener;

    public boolean normalMode = true;

    public interface OnItemActionListener {
        void onItemLongClick(int position);

        void onItemClick(int position, PictureInfo info);

        void onDeleteClick(int position);
    }

    public HomePicturesRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the held list itself, not a copy, so the caller's changes alter what is bound.
     */
    public List<PictureInfo> getPictures() {
        return pictures;
    }

    public void clearPictures() {
        pictures.clear();
    }

    /**
     * Appends after what is already held; each element must be a PictureInfo, since
     * onBindViewHolder reads them as such.
     */
    public void addPictures(ArrayList list) {
        pictures.addAll(list);
    }

    @NonNull
    @Override
    public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_picture, parent, false);
        return new PictureHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
        PictureInfo info = pictures.get(position);
        holder.valueText.setText(info.getDistance());
        holder.timeText.setText(info.getTime());
        // Set on every bind in both directions, because a recycled view may carry the other state.
        holder.deleteButton.setVisibility(normalMode ? View.GONE : View.VISIBLE);
        // resize(THUMBNAIL_WIDTH, 0) with onlyScaleDown: a 4000x3000 photo decodes at 480x360,
        // while a 320-wide photo keeps its size; the default image covers both loading and a
        // missing or unreadable file.
        Picasso.get().load(new File(info.getPath()))
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .resize(THUMBNAIL_WIDTH, 0)
                .onlyScaleDown()
                .into(holder.image);

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, since rows may have
            // moved since; NO_POSITION means the row is leaving or not yet laid out, and the click
            // is dropped.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(index, pictures.get(index));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(index);
            }
            // Returning true consumes the long press, so a plain click does not also fire after
            // it.
            return true;
        });
        holder.deleteButton.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onDeleteClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter; the four views are looked up once per
     * inflated row and reused on every rebind.
     */
    static class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView valueText;
        final TextView timeText;
        final ImageButton deleteButton;

        PictureHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_picture);
            valueText = itemView.findViewById(R.id.tv_picture_value);
            timeText = itemView.findViewById(R.id.tv_picture_time);
            deleteButton = itemView.findViewById(R.id.ib_picture_delete);
        }
    }
}
