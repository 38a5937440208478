/*
 * An email input box that offers completions by appending known domain suffixes to what the user
 * types. A text watcher rebuilds the adapter's item list after every edit. The adapter's filter
 * then hands that list back to the dropdown unchanged, so all matching happens in the watcher and
 * none in the filter. With a threshold of one character, the dropdown can open as soon as anything
 * is typed.
 */
package com.lordavia.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoComplete extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    /**
     * Suffixes are tried in this order, so this is also the order of the suggestions in the
     * dropdown.
     */
    public static final String[] emailSuffixes = new String[]{
            "@qq.com",
            "@163.com",
            "@126.com",
            "@gmail.com",
            "@sina.com",
            "@company.example",
            "@hotmail.com",
            "@icloud.com",
            "@yahoo.cn",
            "@sohu.com",
            "@foxmail.com",
            "@139.com",
            "@yeah.net",
            "@vip.qq.com",
            "@vip.sina.com"
    };
    public static boolean enabled = true;
    // candidate after match the prompt string with the array elements
    public String candidate;
    // index of the '@' character in the typed text
    public int atIndex;

    public AutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUp(context);
    }

    public AutoComplete(Context context) {
        super(context);
        setUp(context);
    }

    public static String[] getEmailSuffixes() {
        return emailSuffixes;
    }

    private void setUp(Context context) {
        // A single adapter serves the view, and the watcher below writes straight into its items
        // list, so the adapter must exist before the listener is added.
        final SuggestionAdapter adapter = new SuggestionAdapter(context);
        setAdapter(adapter);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();

                // The list is cleared on every edit, so an empty box ends with no suggestions and
                // the notify below empties the dropdown.
                adapter.items.clear();

                if (content.length() > 0) {
                    for (String suffix : getEmailSuffixes()) {
                        candidate = content + suffix;
                        atIndex = content.indexOf('@');
                        // Without an '@', each suffix is offered in full: typing "abc" yields
                        // "abc" followed by every suffix in turn.
                        if (atIndex < 0) {
                            adapter.items.add(candidate);
                        } else {
                            // With an '@', a suffix is kept only if it contains the typed tail
                            // from '@' onward: for "abc@co" the tail "@co" keeps
                            // "@company.example".
                            if (suffix.contains(content.substring(atIndex))) {
                                if (candidate.contains("@@")) {
                                    adapter.items.add(content + suffix.replace("@", ""));
                                } else {
                                    // Otherwise the typed tail is cut out and the whole suffix
                                    // appended: "abc@co" becomes "abc" plus "@company.example".
                                    adapter.items.add(content.replace(content.substring(atIndex), "") + suffix);
                                }
                            }
                        }
                    }
                }
                // The dropdown shows the rebuilt list only after this notify, which also runs when
                // the box is empty.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setThreshold(1);
    }

    /**
     * The items list holds the suggestion strings. The watcher writes it on the UI thread, while
     * getView and the filter read it.
     */
    public static class SuggestionAdapter extends BaseAdapter implements Filterable {

        public List items;
        public SuggestionFilter filter;
        public Context context;

        public SuggestionAdapter(Context context) {
            this.context = context;
            items = new ArrayList();
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are plain TextViews built in code and recycled through convertView, so styling runs
         * only for new rows. Height and padding are in pixels, and the text size is in sp.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                view = new TextView(context);
                view.setHeight(100);
                // The text color follows the theme's primary text color and falls back to black.
                // The TypedArray is recycled once the value has been read.
                TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
                int color = array.getColor(0, Color.BLACK);
                array.recycle();
                view.setTextColor(color);
                view.setTextSize(15);
                view.setPadding(20, 10, 20, 10);
            } else {
                view = (TextView) convertView;
            }
            // Items are cast to CharSequence, so only strings or other character sequences may go
            // into the list.
            view.setText((CharSequence) items.get(position));
            return view;
        }

        /**
         * The filter is created on first use and reused for every filtering pass.
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new SuggestionFilter();

            return filter;
        }

        public class SuggestionFilter extends Filter {
            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                // The constraint is ignored: the result is the watcher's list as it stands, and
                // the list is created empty if it was set to null.
                FilterResults filterResults = new FilterResults();
                if (items == null) {
                    items = new ArrayList<>();
                }
                filterResults.values = items;
                filterResults.count = items.size();

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The count taken on the filter thread may predate the watcher's refill of items,
                // so it is taken again here, on the UI thread that fills the list.
                results.count = items.size();
                // When there are no suggestions, the adapter reports its data as invalid instead
                // of merely changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
