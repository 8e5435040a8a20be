/*
 * Query callback that supplies a selection and its arguments, receives a cursor or an exception,
 * and reports an integer task id.
 */
package lbi.bmxcopenhagen.interfaces;

import android.database.Cursor;

public interface CFWInterface {
	public String getSelection();
	public String[] getSelectionArg();
	public void onResponse(Cursor cursor);
	public void onError(Exception e);
	public int getTaskID();
}
