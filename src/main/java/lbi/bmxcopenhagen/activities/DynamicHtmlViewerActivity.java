package lbi.bmxcopenhagen.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWActivity;

public class DynamicHtmlViewerActivity extends CFWActivity{

	private String pageCaption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getSelection() {
		return getIntent().getStringExtra("searchString");
	}

	@Override
	public String[] getSelectionArg() {
		return null;
	}

	@Override
	public int getTaskID() {
		return getIntent().getIntExtra("task", CallNo._ROUND);
	}

	@Override
	public void onError(Exception e) {}

	@Override
	public void onResponse(Cursor cur) {
		try {
			pageCaption = cur.getString(cur.getColumnIndex("pageCaption"));
		} catch (ArrayIndexOutOfBoundsException e) {
			pageCaption = "";
		}

		this.setContentView(R.layout.dynamic_html_viewer);
		WebView wv = (WebView)findViewById(R.id.webViewer);

		/*
		 * This builds the html to display the results from the cursor.
		 * It does this by appending all the parts together and sending the string
		 * to the webview in the last part of the method.
		 */

		String firstPart = "<html><head><style type='text/css'>.ul { list-style-type: none;}"
				+ ".list { text-align: left; margin-left: -40; padding-bottom: 5px;}</style></head><body><ul class='ul'>";
		String secondPart = "";

		String thirdPart = "</ul></body></html>";

		// Column indexes are looked up once. If either rank or fullname is missing (-1), every row
		// is skipped and the list stays empty.
		int rankColumn = cur.getColumnIndex("rank");
		int nameColumn = cur.getColumnIndex("fullname");

		cur.moveToFirst();
		// For each row in the cursor the rank and name are added to the
		// string and passed to the webviewer.
		while (!cur.isAfterLast()) {
			if(rankColumn != -1 && nameColumn != -1){
				int rank = cur.getInt(rankColumn);
				String name = cur.getString(nameColumn);

				// Names are HTML-escaped before they go into the page. A null name shows as the
				// text "null".
				secondPart += "<li class='list'>"+rank+" - "+(name == null ? null : TextUtils.htmlEncode(name))+"</li>";
			}
			cur.moveToNext();
		}
		String html = firstPart + secondPart + thirdPart;
		// The whole page is passed as one UTF-8 string, with rows in cursor order. Unlike loadData,
		// this keeps the '#' and '%' of escaped names as page text.
		wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(pageCaption);
	}
}
