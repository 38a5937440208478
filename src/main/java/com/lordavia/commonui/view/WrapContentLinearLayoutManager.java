package com.lordavia.commonui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A linear layout manager for lists that sit inside a scrolling page: it measures the list to its
 * content (LinearLayoutManager's auto-measure), so the page scrolls the whole list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
