/*
 * Adds nothing to SimpleCursorAdapter; columns bind to views with the superclass's default
 * behaviour.
 */
package lbi.bmxcopenhagen.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds the text columns of a cursor into the views of a row layout.
 */
public class TextAdapter extends SimpleCursorAdapter {

	public TextAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}
