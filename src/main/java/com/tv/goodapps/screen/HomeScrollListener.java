/*
 * Scroll listener for the home grid. When scrolling settles with a view focused, it sets the grid
 * selection to the index parsed from the focused tile's tag, unless HomeScreen.scrolling is set.
 */
package com.tv.goodapps.screen;

import android.widget.AbsListView;

class HomeScrollListener implements AbsListView.OnScrollListener {
	final HomeScreen home;

	HomeScrollListener(HomeScreen h) {
		home = h;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// once scrolling stops, re-select the grid position of the focused tile
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && home.keyHandler.getCurrentView() != null) {
			if (!HomeScreen.scrolling) {
				String name = (String) home.keyHandler.getCurrentView().getTag();
				String[] values = name.split("-");
				int pos = Integer.parseInt(values[1]);
				home.grid.setSelection(pos);
			}

		}
	}
}
