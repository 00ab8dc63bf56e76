package com.evberen.tvapp.util.leanback;

import androidx.leanback.app.RowsSupportFragment;

/**
 * The list of a details screen (the overview row, then related rows) as a child fragment of the
 * screen; setAdapter and setOnItemViewClickedListener come from leanback's rows fragment.
 */
public class DetailsFragment extends RowsSupportFragment {
}
