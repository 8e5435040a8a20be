/*
 * Callback with a no-argument error signal and a completion that carries a cursor.
 */
package lbi.bmxcopenhagen.interfaces;

import android.database.Cursor;

public interface AdditionalCall {
	public void error();
	public void finished(Cursor cursor);
}
