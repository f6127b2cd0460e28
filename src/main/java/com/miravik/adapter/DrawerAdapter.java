/*
 * Puts one string per row in the platform's one-line layout; notifydata replaces all the labels
 * with a new array.
 */
package com.miravik.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One drawer row per label.
 */
public class DrawerAdapter extends ArrayAdapter<String> {

	public DrawerAdapter(Context c, String[] values) {
		super(c, android.R.layout.simple_list_item_1);
		addAll(values);
	}

	public void notifydata(String[] values) {
		clear();
		addAll(values);
	}
}
