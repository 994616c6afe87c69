/*
 * Builds the row views for a list of LevelItem entries. Items titled "Practice", "Beginner" or
 * "Expert" become section headings, each with its own layout. Every other item becomes a data row
 * filled from its title, car, time, completion and score. getView and isEnabled use the same title
 * test, so a heading is both drawn differently and refused as a click target. Data rows use
 * list_row_select_level unless a caller passes another layout.
 */
package com.torrabex.realenginesim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LevelListAdapter extends ArrayAdapter<LevelItem> {
	private LayoutInflater inflater;
	private int layoutResId;

	public LevelListAdapter(Context context, List<LevelItem> users) {
		// getView is overridden, so ArrayAdapter never inflates the resource id passed here, and 0
		// is enough.
		super(context, 0, users);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = R.layout.list_row_select_level;
	}

	public LevelListAdapter(Context context, List<LevelItem> users,
			int layoutResId) {
		super(context, 0, users);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LevelItem user = getItem(position);

		View v;
		// convertView is not reused: every call inflates a fresh view and stores a fresh holder as
		// its tag.
		ViewHolder viewHolder = new ViewHolder();

		if ("Practice".equals(user.title)) {
			v = inflater.inflate(R.layout.list_headline_select_level_practice,
					parent, false);
		} else if ("Beginner".equals(user.title)) {
			v = inflater.inflate(R.layout.list_headline_select_level_beginner,
					parent, false);
		} else if ("Expert".equals(user.title)) {
			v = inflater.inflate(R.layout.list_headline_select_level_expert,
					parent, false);
		} else {
			v = inflater.inflate(layoutResId, parent, false);

			viewHolder.titleView = (TextView) v
					.findViewById(R.id.textViewListTitle);
			viewHolder.carView = (TextView) v
					.findViewById(R.id.textViewListCar);
			viewHolder.timeView = (TextView) v
					.findViewById(R.id.textViewListTime);
			viewHolder.completeView = (TextView) v
					.findViewById(R.id.textViewListComplete);
			viewHolder.scoreView = (TextView) v
					.findViewById(R.id.textViewListScore);
		}

		v.setTag(viewHolder);

		// Only data rows reach the text setters, because a heading's holder keeps all its fields
		// null.
		if (!("Practice".equals(user.title) || "Beginner".equals(user.title) || "Expert"
				.equals(user.title))) {
			viewHolder.titleView.setText(user.title);
			viewHolder.carView.setText(user.car);
			viewHolder.timeView.setText(user.time);

			// findViewById returns null when a row layout has no such id, so layouts without
			// completion or score columns still work.
			if (viewHolder.completeView != null) {
				viewHolder.completeView.setText(user.complete);
			}

			if (viewHolder.scoreView != null) {
				viewHolder.scoreView.setText(user.score);
			}
		}

		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		LevelItem item = getItem(position);

		boolean enabled = true;
		if ("Practice".equals(item.title)) {
			enabled = false;
		} else if ("Beginner".equals(item.title)) {
			enabled = false;
		} else if ("Expert".equals(item.title)) {
			enabled = false;
		}
		return enabled;
	}

	class ViewHolder {
		public TextView titleView;
		public TextView carView;
		public TextView timeView;
		public TextView completeView;
		public TextView scoreView;
	}
}
