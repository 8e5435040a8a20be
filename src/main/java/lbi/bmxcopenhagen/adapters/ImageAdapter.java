/*
 * Routes SimpleCursorAdapter's image binding through ImageLoader, tagging each bound ImageView
 * with its url first so a late result for an old url is dropped.
 */
package lbi.bmxcopenhagen.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import lbi.bmxcopenhagen.ImageLoader;

/**
 * Binds image url columns of a cursor into the image views of a row layout, loading each image
 * through ImageLoader.
 */
public class ImageAdapter extends SimpleCursorAdapter {
	private final Activity activity;
	private final ImageLoader imageLoader;

	public ImageAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		// The context must be an Activity; any other Context throws ClassCastException here.
		activity = (Activity) context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public void setViewImage(ImageView v, String url) {
		v.setTag(url);
		imageLoader.DisplayImage(url, activity, v);
	}
}
