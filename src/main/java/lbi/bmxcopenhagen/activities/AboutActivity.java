/*
 * Shows an About page built from the first row of a response cursor. onResponse reads four columns
 * (caption, headline, HTML body and logo URL), each falling back to an empty string, then fills
 * the title, two text views and the logo image view.
 */
package lbi.bmxcopenhagen.activities;

import android.database.Cursor;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.ImageLoader;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWActivity;

public class AboutActivity extends CFWActivity{

	private String headLine;
	private String pageCaption;
	private String breadText;
	private String imageUrl;
	private static final String TAG = AboutActivity.class.getSimpleName();

	@Override
	public String getSelection() {
		return getIntent().getStringExtra("searchString");
	}
	
	@Override
	public String[] getSelectionArg() {
		// An empty array rather than null, so no selection arguments are passed.
		return new String[0];
	}
	
	@Override
	public int getTaskID() {
		// The task extra wins; CallNo._ABOUT is used only when the intent has none.
		return getIntent().getIntExtra("task", CallNo._ABOUT);
	}
	
	@Override
	public void onError(Exception e) {
		Log.e(TAG, "error", e);		
	}
	@Override
	public void onResponse(Cursor cur) {
		// Only the first row is read, and the layout is set here, so these views exist only after
		// a response arrives.
		cur.moveToFirst();
		setContentView(R.layout.activity_about);

		for(int i = 0; i< cur.getColumnNames().length; i++){
			Log.i("About", cur.getColumnNames()[i]);
		}

		
		// Any exception while reading a column, such as a column that is not present, leaves that
		// field as an empty string.
		try{
			pageCaption = cur.getString(cur.getColumnIndex("pageCaption"));
		}catch(Exception e){
			pageCaption = "";
		}
		
		try{
			headLine = cur.getString(cur.getColumnIndex("headlineText"));
		}catch(Exception e){
			headLine = "";
		}
		
		try{
			breadText = cur.getString(cur.getColumnIndex("breadText"));
		}catch(Exception e){
			breadText = "";
		}
		
		try{
			imageUrl = cur.getString(cur.getColumnIndex("largeImageUrl"));
		}catch(Exception e){
			imageUrl = "";
		}
		
		

		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(pageCaption);
		TextView lbiInfoTV = (TextView) findViewById(R.id.about_lbi);
		lbiInfoTV.setText(Html.fromHtml(breadText));

		TextView tagLineTV = (TextView)findViewById(R.id.about_version);
		tagLineTV.setText(headLine);
		ImageView iv = (ImageView) findViewById(R.id.about_logo);
		// An empty URL hides the logo entirely; otherwise the URL is stored as the view's tag
		// before ImageLoader fills the view.
		if(!imageUrl.equals("")){
			iv.setTag(imageUrl);
			new ImageLoader(this).DisplayImage(imageUrl, this, iv);
		}else{
			iv.setVisibility(View.GONE);
		}

	}
}
