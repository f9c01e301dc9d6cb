/*
 * Feeds a ListView from a string array, each string becoming the single text line of Android's
 * built-in simple_list_item_1 row.
 */
package com.talvirio.live.cricket.tv.kncdf;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of the channel list in KList: one row a channel, showing its name.
 */
public class KMobileArrayAdapter extends ArrayAdapter<String> {

	public KMobileArrayAdapter(Context context, String[] values) {
		super(context, android.R.layout.simple_list_item_1, values);
	}
}
