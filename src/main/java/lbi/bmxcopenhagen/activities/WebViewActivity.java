/*
 * Shows a page in a WebView created once the base class's query returns. For the bike-jargon task
 * it renders bundled raw HTML under the title passed in the intent; otherwise it loads the "url"
 * column of the first result row. Links beginning with "http" open inside the same WebView.
 */
package lbi.bmxcopenhagen.activities;

import android.database.Cursor;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWActivity;

/**
 * Activity that displays the requested page or bundled HTML in a WebView.
 */
public class WebViewActivity extends CFWActivity {
	String searchString;

	@Override
	public String getSelection() {
		// The extra is kept in the field, while the query receives an empty selection.
		searchString = getIntent().getStringExtra("searchString");
		return "";
	}

	@Override
	public String[] getSelectionArg() {
		return null;
	}

	/**
	 * Falls back to 13 when the intent has no "action" extra; onResponse compares this id with
	 * CallNo._BIKE_JARGON.
	 */
	@Override
	public int getTaskID() {
		// Route from retrieved action identifier
		return getIntent().getIntExtra("action", 13);
	}

	@Override
	public void onError(Exception e) {
	}

	/**
	 * Reads the raw resource one byte at a time; on an IOException the bytes read so far are
	 * returned, and toString decodes them with the platform default charset.
	 */
	private String readTextFromResource(int resourceID) {
		InputStream raw = getResources().openRawResource(resourceID);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		int i;
		try {
			i = raw.read();
			while (i != -1) {
				stream.write(i);
				i = raw.read();
			}
			raw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream.toString();
	}

	@Override
	public void onResponse(Cursor cursor) {
		cursor.moveToFirst();
		WebView wv = new WebView(this);
		wv.setScrollContainer(true);
		wv.getSettings().setJavaScriptEnabled(true);
		((ScrollView) findViewById(R.id.scroll)).addView(wv);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps http and https links inside this view instead
				// of handing them to another app.
				if (url.startsWith("http")) {
					view.loadUrl(url);
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {
			}
		});

		if (getTaskID() == CallNo._BIKE_JARGON) {
			String s = getIntent().getStringExtra("title");
			((TextView) findViewById(R.id.title)).setText(s);
			wv.loadData(readTextFromResource(R.raw.bikejargon), "text/html", "utf-8");
		} else {
			wv.loadUrl(cursor.getString(cursor.getColumnIndex("url")));
		}
		cursor.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
