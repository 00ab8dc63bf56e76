/*
 * Positions the selection of each channel-detail row after it is bound. A row headed "Today"
 * (case-insensitive) selects its last item. Any other row selects the program at 18:00, or the one
 * the search narrows to nearest that time, using a binary search over start times formatted in the
 * channel's time zone.
 */
package com.evberen.tvapp.ui.presenter.leanback;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.RowPresenter;

import com.evberen.tvapp.util.DateUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;

public class ChannelDetailsListRowPresenter extends ListRowPresenter {

    public ChannelDetailsListRowPresenter(int defaultFocusZoomFactor) {
        super(defaultFocusZoomFactor);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder)vh;
        ListRow row = (ListRow) item;
        // For an empty "Today" row the selected position becomes -1, because size() is 0.
        if (!row.getHeaderItem().getName().equalsIgnoreCase("Today")) {
            holder.getGridView().setSelectedPosition(getSelectedIndexForCatchUp(row.getAdapter()));
        } else {
            holder.getGridView().setSelectedPosition(row.getAdapter().size()-1);
        }
    }

    /**
     * Binary search for the program starting at 18:00. If it is found, its index is returned;
     * otherwise the index at which the search range closes is returned. Returns 0 as soon as
     * an item that is not a ProgramEPG is met.
     **/
    private int getSelectedIndexForCatchUp(ObjectAdapter adapter) {
        YuppLog.e("ChannelDetailsListRowPresenter", "getSelectedIndexForCatchUp");
        int selected = 0;

        int start = 0;
        int end = adapter.size();
        // An empty adapter selects index 0 without reading any item.
        if (end == 0) {
            return selected;
        }
        int midIndex = (start + end) / 2;
        boolean isFoundExact = false;
        int foundExactAtIndex = 0;

        // Example with starts 10:00, 14:00, 17:00, 19:00 and 21:00 (size 5). mid=2 is 17:00, which
        // is earlier, so start becomes 2 and mid becomes 3. 19:00 is later, so end becomes 3 and
        // mid becomes (2+3)/2=2. Now mid equals start, so index 2 (17:00) is selected.
        while (true) {
            Object item = adapter.get(midIndex);
            if (item instanceof ProgramEPG) {
                ProgramEPG program = (ProgramEPG) item;
                String middleTime = DateUtils.millisecondsTo24HourFormat(program.getStartTime(), program.getChannelTimeZone());
                // The string comparison follows clock order only if the formatted times are
                // zero-padded "HH:mm".
                if (middleTime.compareToIgnoreCase("18:00") > 0) {
                    end = midIndex;
                    midIndex = (start + midIndex) / 2;
                }else if(middleTime.compareToIgnoreCase("18:00") < 0) {
                    start = midIndex;
                    midIndex = (end + midIndex) / 2;
                }else {
                    foundExactAtIndex = midIndex;
                    isFoundExact = true;
                }
            }else {
                return 0;
            }
            // The loop stops when the midpoint collapses onto either bound or the exact time is
            // found; if no exact match exists, the index returned is the last midpoint.
            if (midIndex == start || midIndex == end || isFoundExact) {
                selected = isFoundExact ? foundExactAtIndex : midIndex;
                break;
            }
        }
        return selected;
    }
}
