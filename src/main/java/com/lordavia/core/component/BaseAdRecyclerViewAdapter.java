/*
 * RecyclerView adapter whose single items list can hold data rows and ad views, and which shows
 * long lists one page at a time from a pending queue. setDataList shows all rows at once when
 * there is no ad view, the ad is already loaded or ads are disabled. Otherwise it moves rows
 * pageSize at a time from pendingItems. Binding the last visible row pulls in the next page and
 * starts one more ad load. Ad views come from the strategy named by getAdStrategyKey through
 * AdFactory. Inserts and updates go to items or pendingItems depending on whether rows are still
 * queued.
 */
package com.lordavia.core.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdBanner;
import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.camerarange.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adview.AdDisplay;

/**
 * 自带广告排列功能
 */
public class BaseAdRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    public Context context;
    public final LayoutInflater inflater;
    public final ViewGroup parent;

    public int startPage = 1;
    /**
     * Number of rows moved from the pending queue per page.
     */
    public int pageSize = 12;

    /**
     * Holds data rows and View entries together; getItem returns null for View entries so they are
     * not taken as data.
     */
    public List<Object> items = new ArrayList<Object>();
    public List<Object> pendingItems = new ArrayList<>();
    /**
     * Set by setDataList to the size of the full list. Paging on bind happens only when this is
     * over one page.
     */
    public int pendingCount = 0;//原始列表大小,不包括广告

    public boolean adEnabled = true;//是否启用广告功能
    public boolean adDisabled = false;//强制禁用广告功能

    public int loadedAdCount = 0;//广告加载完成个数

    /**
     * Subclasses override these hooks to choose a different ad strategy key, ad row layout or
     * empty layout.
     */
    public String getAdStrategyKey() {
        return "item_list";
    }

    public int getAdItemLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    public int getEmptyViewLayoutRes() {
        return R.layout.no_data_view_item;
    }

    public final AdBanner getAdProvider() {

        AdStrategy adStrategy = AdManager.getInstance().getStrategy(getAdStrategyKey());
        // Null when there is no strategy or the strategy says not to show, and callers then skip
        // all ad work.
        return adStrategy != null && adStrategy.isShow() ? AdFactory.create(adStrategy) : null;
    }

    public boolean isAdEnabledByDefault() {
        return true;
    }

    public final void loadAd(int startPosition) {

        AdBanner adProvider = getAdProvider();
        AdDisplay adDisplay = adProvider == null ? null : adProvider.createView(parent);
        if (adDisplay == null) return;
        adDisplay.setListener(new AdDisplay.Listener() {
        });
        adDisplay.loadAds(parent, 1);
    }

    public BaseAdRecyclerViewAdapter(Context context, ViewGroup parent) {
        super();
        this.context = context;
        this.parent = parent;
        inflater = LayoutInflater.from(context);
        adEnabled = isAdEnabledByDefault();
    }

    public Context getContext() {
        return context;
    }

    public Object getItem(int position) {
        // Returns null both for positions out of range and for View entries.
        if (position < 0 || position >= items.size()) return null;

        Object item = items.get(position);
        if (!(item instanceof View)) {
            return item;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object item = getItem(position);

        item = items.get(position);
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = holder.getItemViewType();
        if (viewType == 1) {

            RootViewHolder adViewHolder = (RootViewHolder) holder;
            Objects.requireNonNull(items.get(position));
            adViewHolder.rootLayout.removeAllViews();
            throw null;
        }
        if (viewType == 0) {
            TipViewHolder tipViewHolder = (TipViewHolder) holder;
            Objects.requireNonNull(items.get(position));
            throw null;
        }
        // Binding the last visible row of a list longer than one page appends the next page right
        // after it.
        if (adEnabled && pendingCount > pageSize) {
            if (position == items.size() - 1) {
                appendPendingItems(position + 1);
            }
        }
    }

    public final void appendPendingItems(int startPosition) {
        // Returns early when paging has started but the queue is already empty.
        if (pendingCount > 0 && pendingItems.size() == 0) return;

        // A start position of 0 is the first fill and triggers a full refresh; later pages are
        // reported as a range insert. Example: 30 queued rows move as 12, then 12, then the
        // remaining 6 through addAll.
        boolean isAppend = startPosition != 0;
        if (startPosition > 0) {
            loadAd(startPosition);
        }

        // 每次最多移入 pageSize 条数据
        int count = 0;
        if (pendingItems.size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                count++;
                items.add(pendingItems.remove(0));
            }
        } else {
            count = pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }
        int finalCount = count;
        // new Handler() posts on the current thread's looper, and the change is reported 3 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAppend) {
                    notifyItemRangeInserted(startPosition, finalCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        }, 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the empty-view layout; every other type uses the ad item layout.
        if (viewType == 0) {
            return new TipViewHolder(inflater.inflate(getEmptyViewLayoutRes(), parent, false));
        } else {
            return new RootViewHolder(inflater.inflate(getAdItemLayoutRes(), parent, false));
        }
    }

    public void setDataList(List<T> dataList) {
        if (items.size() > 0) {
            items.clear();
            loadedAdCount = 0;
        }
        // Rows still pending from an earlier list go with it.
        pendingItems.clear();
        pendingCount = 0;
        if (adEnabled) {

            AdBanner adProvider = getAdProvider();
            AdDisplay adView = adProvider == null ? null : adProvider.createView(parent);
            // Everything is added at once when there is no ad view, it is already loaded or ads
            // are forced off; otherwise rows go through the pending queue.
            boolean addAllAtOnce = adView == null || adView.isLoaded() || adDisabled;
            final int loadCount;
            if (addAllAtOnce) {
                if (dataList != null) items.addAll(dataList);
                // One ad per page is requested, so 25 rows with a page size of 12 gives
                // ceil(25/12) = 3.
                loadCount = (int) Math.ceil((double) items.size() / pageSize);
                notifyDataSetChanged();
            } else {
                // Paged lists request a single ad now, and each later page asks for another
                // through loadAd.
                loadCount = 1;
                pendingItems.clear();
                if (dataList != null) pendingItems.addAll(dataList);
                pendingCount = pendingItems.size();
                appendPendingItems(0);
            }
            if (adView != null) {
                adView.setListener(new AdDisplay.Listener() {
                });
                adView.loadAds(parent, loadCount);
            }
        } else {
            if (dataList != null) items.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public void insert(T object) {
        // While rows are still queued, a new row joins the end of the queue so it appears after
        // them.
        if (pendingItems.size() == 0) {
            items.add(object);
            notifyItemInserted(items.size() - 1);
        } else {
            pendingItems.add(object);
        }
    }

    @SuppressWarnings("unused")
    public void insert(int index, T object) {
        if (index >= items.size() && pendingItems.size() != 0) {
            // Indices past the visible rows are shifted into the queue; with 12 visible rows,
            // index 15 becomes queue index 3.
            pendingItems.add(index - items.size(), object);
        } else {
            items.add(index, object);
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public void update(int index, T object) {
        items.set(index, object);
        notifyItemChanged(index, "null");
    }

    @SuppressWarnings("unused")
    public void update(T object) {
        // Looks up an equal object among visible rows first, then in the pending queue.
        int index = items.indexOf(object);
        if (index != -1) {
            items.remove(index);
            items.add(index, object);
            notifyItemChanged(index, "null");
        } else {
            int pendingIndex = pendingItems.indexOf(object);
            pendingItems.remove(pendingIndex);
            pendingItems.add(pendingIndex, object);
        }
    }

    public class RootViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public RootViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root);
        }
    }

    public class TipViewHolder extends RecyclerView.ViewHolder {
        public TextView tipView;
        public TipViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.tvTip);
        }
    }
}
