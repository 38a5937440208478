/*
 * Shows a list of VIP price options in a RecyclerView and tracks which option the user has picked.
 * updatePrices fills the list and preselects an entry. onBindViewHolder draws each option's name,
 * price, original price and promotion tag, and sizes the cell as a fraction of the screen size
 * measured in the constructor. A tap stores the tapped price in selectedPrice, rebinds every row
 * to move the highlight, and then tells the PriceSelectListener. Both the inflated layout and the
 * cell size depend on the VIP style read from UIKitConfig.
 */
package com.lordavia.commonui.vip.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonui.R;
import com.lordavia.commonui.UIKitConfig;

import java.util.ArrayList;
import java.util.List;

public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.ViewHolder> {
    public Context context;
    /**
     * Backing list owned by the adapter; updatePrices clears and refills this same list object
     * rather than replacing it.
     */
    public List<VipPrice> prices = new ArrayList<>();
    /**
     * Compared by reference in onBindViewHolder, so it only highlights a row when it is the very
     * object held in prices.
     */
    public VipPrice selectedPrice;
    public PriceSelectListener listener;
    /**
     * Screen size in pixels, measured once in the constructor and used to size each cell.
     */
    public int screenWidth, screenHeight;

    public VipPriceAdapter(Context context) {
        this.context = context;

        // The context must supply WINDOW_SERVICE; the metrics come from its default display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }


    /**
     * Null until updatePrices runs or a row is tapped.
     */
    public VipPrice getSelectedPrice() {
        return selectedPrice;
    }

    @Override
    public VipPriceAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both comparison styles inflate vip_price_item_two_row; any other style uses
        // vip_price_item.
        if(UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW){
            return new VipPriceAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item_two_row, viewGroup, false));
        }else if(UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_ONE_ROW){
            return new VipPriceAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item_two_row, viewGroup, false));
        }else{
            return new VipPriceAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(final VipPriceAdapter.ViewHolder holder, int position) {
        VipPrice vip = prices.get(position);
        // Identity check, not equals, so a copy of the selected price shows as unselected.
        if (selectedPrice == vip) {
            holder.rootView.setSelected(true);
        } else {
            holder.rootView.setSelected(false);
        }

        holder.timeText.setText(vip.getName());
        // With no display string from the entry, the numeric fields are shown as hundredths of the
        // currency unit.
        if (TextUtils.isEmpty(vip.getShowPrice())) {
            holder.unitText.setText(context.getString(R.string.currency_unit));
            // For example, a price of 1999 shows as 19.99 and 1000 as 10.0, because String.valueOf
            // prints the float without fixed decimals.
            holder.priceText.setText(String.valueOf(vip.getPrice() / 100.0f));
            // Unlike the price, the original price always gets two decimals, so 1000 shows as
            // 10.00.
            holder.originPriceText.setText(context.getString(R.string.price_org, String.format("%.2f", vip.getOriginal_price() / 100.0f)));

            if (vip.getOriginal_price() != vip.getPrice()) {
                holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

        } else {
            // Uses the entry's own display strings for unit, price and original price.
            holder.unitText.setText(vip.getShowUnit());
            holder.priceText.setText(vip.getShowPrice());
            holder.originPriceText.setText(context.getString(R.string.price_org, vip.getShowOriginalPrice()));

            // Even with display strings, strike-through is still decided by the numeric price
            // fields.
            if (vip.getOriginal_price() != vip.getPrice()) {
                holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }


        // Only promotional entries show the discount tag, with the flash sales text.
        if (!vip.isIs_promotion()) {
            holder.discountText.setVisibility(View.GONE);
        } else {
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(R.string.flash_sales);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, since the position captured at bind time can
                // be out of date after the list changes.
                int pos = holder.getAdapterPosition();
                // A negative position means the holder is no longer tied to an item, so the tap is
                // ignored.
                if (pos < 0) {
                    return;
                }

                selectedPrice = prices.get(pos);
                // Rebinds every row so the old highlight clears and the new one is set before the
                // listener hears of the change.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPriceSelected(selectedPrice);
                }
            }
        });

        ViewGroup.LayoutParams lp = holder.rootView.getLayoutParams();
        // With a screen 1080 px wide, a two-row cell is 464 px wide (1080 × 0.43 = 464.4,
        // truncated) and a one-row or default cell is 248 px.
        if(UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_TWO_ROW){
            lp.width = (int) (screenWidth * 0.43f);
        }else if(UIKitConfig.getInstance().getVipStyle() == UIKitConfig.VIPStyle.STYLE_COMPARISON_ONE_ROW){
            lp.width = (int) (screenWidth * 0.23f);
        }else{
            // Only the default style also fixes the height, e.g. 2340 px × 0.26 = 608 px.
            lp.height = (int) (screenHeight * 0.26f);
            lp.width = (int) (screenWidth * 0.23f);
        }
        holder.rootView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * vipPrices must not be null; if nothing is selected yet it must hold at least one entry, or
     * get(0) throws IndexOutOfBoundsException.
     */
    public void updatePrices(List<VipPrice> vipPrices) {
        prices.clear();
        prices.addAll(vipPrices);

        // Preselect the first promotional price, falling back to the first entry
        for (VipPrice price: prices) {
            if (price.isIs_promotion()) {
                selectedPrice = price;
                break;
            }
        }

        // selectedPrice is not cleared first, so a selection left from an earlier call survives
        // when the new list has no promotion.
        if (selectedPrice == null) {
            selectedPrice = prices.get(0);
        }

        notifyDataSetChanged();
    }

    /**
     * Called only when a row is tapped; the preselection in updatePrices does not trigger it.
     */
    public interface PriceSelectListener {
        void onPriceSelected(VipPrice vip);
    }

    public void setOnPriceSelectedListener(PriceSelectListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView priceText;
        public TextView unitText;
        public TextView originPriceText;
        public TextView discountText;

        public View rootView;

        /**
         * Both item layouts must contain these ids, or findViewById returns null and binding fails
         * on that view.
         */
        public ViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.vip_time_tv);
            unitText = view.findViewById(R.id.vip_price_unit);
            priceText = view.findViewById(R.id.price_tv);
            originPriceText = view.findViewById(R.id.origin_price);
            discountText = view.findViewById(R.id.discount_tv);
            rootView = view;
        }
    }
}
