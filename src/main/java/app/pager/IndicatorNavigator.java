/*
 * Turns ViewPager scroll callbacks into per-page enter, leave, return and exit notifications for a
 * NavigatorListener. onPageScrolled, selectPosition and setScrollState feed it pager events. The
 * notify and position helpers call the listener and record state in two shared maps: pageAttached,
 * set true by enterPosition and false by exitPosition, and positionOffsets, the last value stored
 * for each page. Loops only walk pages below totalCount.
 */
package app.pager;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.viewpager.widget.ViewPager;

public class IndicatorNavigator {

    public int totalCount;
    public NavigatorListener listener;
    public boolean followTouch;
    public int currentIndex;
    public int lastIndex;
    public SparseBooleanArray pageAttached = new SparseBooleanArray();
    public SparseArray<Float> positionOffsets = new SparseArray<>();
    public int scrollState;
    public float lastScrollPosition;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float currentScrollPosition = positionOffset + position;
        // True when the combined position did not decrease: going from 2.0 to 2.3 gives true,
        // going from 2.7 to 2.4 gives false.
        boolean leftToRight = lastScrollPosition <= currentScrollPosition;
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            if (currentScrollPosition == lastScrollPosition) {
                return;
            }
            boolean isSwipping = true;
            int nextPosition = position + 1;
            // An offset of exactly 0 reached while moving forward means the pager has landed on
            // position, so the neighbour becomes position - 1 and the single-page branch runs; for
            // example, landing on 3 makes nextPosition 2.
            if (positionOffset == 0.0f && leftToRight) { // 停在上一页的临界点
                nextPosition = position - 1;
                isSwipping = false;
            }

            // Every page other than the two involved is forced back to 1.0, skipping pages whose
            // stored value already equals 1.0 (a missing entry reads as 0).
            for (int i = 0; i < totalCount; i++) { // 先重置其他页位置
                if (i != position && i != nextPosition && positionOffsets.get(i, 0f) != 1.0f) {
                    notifyEntering(i, 1.0f, leftToRight, true);
                }
            }

            if (isSwipping) { // 相邻页交互
                if (leftToRight) {
                    // Position 2 with offset 0.3 reports page 2 through notifyEntering with 0.3
                    // and page 3 through notifyLeaving with 0.3, which stores 0.7 for page 3.
                    notifyEntering(position, positionOffset, true, false);
                    notifyLeaving(position + 1, positionOffset, true, false);
                } else {
                    // Moving backward flips the offset so it grows with the motion: position 2
                    // with offset 0.7 gives 0.3 for page 3 entering and page 2 leaving.
                    float reversedOffset = 1.0f - positionOffset;
                    notifyEntering(position + 1, reversedOffset, false, false);
                    notifyLeaving(position, reversedOffset, false, false);
                }
            } else { // 单页停留在临界点
                // At the landing point the offset is 0, so reversedOffset is 1.0: nextPosition is
                // reported entering with 1.0, and position is reported leaving with 1.0 and stored
                // as 0.
                float reversedOffset = 1.0f - positionOffset;
                notifyEntering(nextPosition, reversedOffset, true, false);
                notifyLeaving(position, reversedOffset, true, false);
            }
        } else { // 完全停止不动
            // When idle, every other page is attached through enterPosition if needed and forced
            // to 1.0. The current page is then reported leaving with 1.0 (stored as 0) and
            // detached through exitPosition.
            for (int i = 0; i < totalCount; i++) {
                if (i != currentIndex) {
                    if (!pageAttached.get(i)) {
                        enterPosition(i);
                    }
                    if (positionOffsets.get(i, 0f) != 1.0f) {
                        notifyEntering(i, 1.0f, false, true);
                    }
                }
            }
            notifyLeaving(currentIndex, 1.0f, false, true);
            exitPosition(currentIndex);
        }

        lastScrollPosition = currentScrollPosition;
    }

    /**
     * Records the previous index for the filter in notifyEntering and detaches the selected page.
     * It then attaches each other page that is not already attached, so onEnter fires only for
     * pages that were detached.
     */
    public void selectPosition(int position) {
        lastIndex = currentIndex;
        currentIndex = position;
        exitPosition(position);
        for (int i = 0; i < totalCount; i++) {
            if (i != currentIndex && !pageAttached.get(i)) {
                enterPosition(i);
            }
        }
    }

    public void setListener(NavigatorListener listener) {
        this.listener = listener;
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    /**
     * Clearing both maps makes every page read as unattached with a stored value of 0, so the next
     * idle scroll or selection calls enterPosition for each non-current page.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        pageAttached.clear();
        positionOffsets.clear();
    }

    public final void enterPosition(int position) {
        if (listener != null) {
            listener.onEnter(position, totalCount);
        }
        pageAttached.put(position, true);
    }

    public final void notifyEntering(int position, float offset, boolean leftToRight, boolean forceNotify) {
        // Without followTouch, while not dragging and for pages other than lastIndex, the two
        // neighbours of currentIndex are skipped once their stored value is 1.0 and any other page
        // is skipped; forceNotify overrides both skips.
        if (!followTouch && position != lastIndex && scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
            if (position == currentIndex - 1 || position == currentIndex + 1) {
                float lastOffset = positionOffsets.get(position, 0f);
                if (lastOffset == 1.0f && !forceNotify) {
                    return;
                }
            } else if (!forceNotify) {
                return;
            }
        }

        if (listener != null) {
            listener.onReturn(position, totalCount, offset, leftToRight);
        }
        // Recorded even when no listener is set.
        positionOffsets.put(position, offset);
    }

    public final void notifyLeaving(int position, float offset, boolean leftToRight, boolean forceNotify) {
        // Without followTouch and while not dragging, only the current page is reported unless
        // forceNotify is set.
        if (!followTouch && position != currentIndex && scrollState != ViewPager.SCROLL_STATE_DRAGGING && !forceNotify) {
            return;
        }

        if (listener != null) {
            listener.onLeave(position, totalCount, offset, leftToRight);
        }
        // The complement is stored, so a page leaving with 0.3 is recorded as 0.7, and one leaving
        // with 1.0 as 0.
        positionOffsets.put(position, 1.0f - offset);
    }

    public final void exitPosition(int position) {
        if (listener != null) {
            listener.onExit(position, totalCount);
        }
        pageAttached.put(position, false);
    }

    public interface NavigatorListener {
        void onEnter(int position, int totalCount);

        void onLeave(int position, int totalCount, float leavePercent, boolean leftToRight);

        void onReturn(int position, int totalCount, float enterPercent, boolean leftToRight);

        void onExit(int position, int totalCount);
    }
}
