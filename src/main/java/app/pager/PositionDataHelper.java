/*
 * Returns the PositionData at an index, extrapolating past either end of the list by shifting the
 * nearest end element horizontally by whole widths while keeping its vertical bounds.
 */
package app.pager;

import app.model.PositionData;

import java.util.List;

public abstract class PositionDataHelper {

    public static PositionData getPositionData(List<PositionData> dataList, int index) {
        PositionData result;

        // Within range the list's own element is returned, not a copy; an empty list fails this
        // test and the get calls below throw.
        if (index >= 0 && index <= dataList.size() - 1) {
            result = dataList.get(index);
        } else {
            result = new PositionData();
            PositionData referenceData;
            int offset;
            if (index < 0) {
                offset = index;
                referenceData = dataList.get(0);
            } else {
                // Size 3 and index 4 give offset 2 from the last element, so left = last.left + 2
                // * width; index -1 gives offset -1 from the first element.
                offset = index - dataList.size() + 1;
                referenceData = dataList.get(dataList.size() - 1);
            }
            result.left = referenceData.left + offset * referenceData.width();
            result.top = referenceData.top;
            result.right = referenceData.right + offset * referenceData.width();
            result.bottom = referenceData.bottom;
            result.contentLeft = referenceData.contentLeft + offset * referenceData.width();
            result.contentTop = referenceData.contentTop;
            result.contentRight = referenceData.contentRight + offset * referenceData.width();
            result.contentBottom = referenceData.contentBottom;
        }

        return result;
    }
}
