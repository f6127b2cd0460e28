/*
 * Shows each CategoryWrapper as its name in the platform's one-line row; notifydata swaps in a new
 * list, and ArrayAdapter redraws after clear and addAll.
 */
package com.miravik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.wrapper.CategoryWrapper;

import java.util.ArrayList;

/**
 * One row per category name. The adapter keeps its own copy of the rows, so the lists handed in
 * are never changed.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryWrapper> {

	public CategoryAdapter(Context c, ArrayList<CategoryWrapper> categorylist) {
		super(c, android.R.layout.simple_list_item_1);
		addAll(categorylist);
	}

	public void notifydata(ArrayList<CategoryWrapper> categorylist) {
		clear();
		addAll(categorylist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The super call inflates or reuses the TextView row; its text is then replaced by the
		// name, because ArrayAdapter would otherwise show toString.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getCategory_name());
		return row;
	}
}
