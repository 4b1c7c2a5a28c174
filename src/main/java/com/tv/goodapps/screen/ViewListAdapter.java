/*
 * Adapter serving a growing list of prebuilt views. getView returns the stored view at that
 * position and ignores convertView, so each grid cell keeps its own tile. Access to the list is
 * synchronized on the adapter. The list is created lazily, and out-of-range positions return null.
 */
package com.tv.goodapps.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ViewListAdapter extends BaseAdapter {

	private ArrayList views;

	public void addView(View view) {
		synchronized (this) {
			if (this.views == null) {
				this.views = new ArrayList();
			}
			views.add(view);
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return (this.views == null) ? 0 : this.views.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			if ((this.views != null) && (position >= 0) && (position < this.views.size())) {
				return this.views.get(position);
			}
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			if ((this.views != null) && (position >= 0) && (position < this.views.size())) {
				return (View) this.views.get(position);
			}
			return null;
		}
	}

}
