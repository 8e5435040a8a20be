/*
 * Shows one detail record from the first row of a response cursor. onResponse inflates the details
 * layout and reads headline, body, image, card, telephone, web and flag columns, each with its own
 * fallback. It then fills the text and image views and the three bottom buttons. The mapExists,
 * callExists and webExists flags hide their button when "0". The shared click listener dials
 * callNo, opens the item map by MIME type with the dataID, or opens webUrl in a browser, so these
 * fields must be set by onResponse before any button is tapped.
 */
package lbi.bmxcopenhagen.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lbi.bmxcopenhagen.ImageLoader;
import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWActivity;
import lbi.bmxcopenhagen.views.CustomFontTextView;

/**
 * This class makes use of {@link #getTaskID()} to determine which task
 * item to get and then {@link #getSelection()} to select the row of the
 * task. The returned cursor is used to populate the dedicated fields.
 * 
 */
public class DetailsActivity extends CFWActivity {

	private Button bottomButton1;

	/**
	 * Card dataID as text; parsed to an int only when the card icon is tapped.
	 */
	private String copenhagenCardDataID;

	private String copenhagenCardIconURL;

	/**
	 * A value of "0" keeps the card icon hidden even when an icon URL exists.
	 */
	private String copenhagenCard;

	/**
	 * Dialled by button1; empty, with the button hidden, when the telephone column is missing.
	 */
	private String callNo;

	/**
	 * Opened by button3; taken from the web column, or from www when web is empty.
	 */
	private String webUrl;

	private String pageCaption;

	private ImageLoader imageLoader;

	private CustomFontTextView imageTV;

	private CustomFontTextView headerTV;

	private CustomFontTextView bodyTV;

	private ImageView webIV;

	private ImageView cardIV;

	private Button bottomButton2;

	private Button bottomButton3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getSelection() {
		// A searchString extra wins when present; otherwise the selection is built from the dataID
		// extra, e.g. dataID 57 gives "dataID=57".
		if (getIntent().getStringExtra("searchString") != null) {
			System.out.println(getIntent().getStringExtra("searchString"));
			return getIntent().getStringExtra("searchString");
		} else {
			return "dataID="
					+ getIntent().getIntExtra("dataID",
							412334);
		}

	}

	@Override
	public String[] getSelectionArg() {
		// Null arguments, since the selection string carries its value inline.
		return null;
	}

	@Override
	public int getTaskID() {
		// Any non-null News extra switches only the default task; an explicit task extra overrides
		// either default.
		if (this.getIntent().getStringExtra("News") != null) {
			return getIntent().getIntExtra("task",
					112);
		} else {
			return getIntent().getIntExtra("task", CallNo._DETAILS);
		}

	}

	/*
	 * OnClickListener used for the buttons in the bottombar
	 */

	private final View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_bar_button1:
				// ACTION_CALL dials at once, e.g. a callNo of 12345678 becomes the URI
				// tel:12345678.
				startActivity(new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + callNo)));
				break;
			case R.id.bottom_bar_button2:
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The target is chosen by this MIME type rather than by class, and gets the
				// dataID, detail and action extras.
				i.setType("vnd.android.cursor.item/vnd.lbi.bmxcopenhagen.itemmap");
				i.putExtra("dataID",
						getIntent().getIntExtra("dataID", 2142));
				i.putExtra("detail", CallNo._DETAILS);
				i.putExtra("action", CallNo._ITEM_MAP);

				startActivity(i);
				break;
			case R.id.bottom_bar_button3:
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(webUrl));
				startActivity(browserIntent);
				break;
			}
		}
	};

	@Override
	public void onError(Exception e) {
		Log.e(getClass().getSimpleName(), e.toString());
	}

	@Override
	public void onResponse(Cursor cur) {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then set as the content view; all three buttons share the
		// one click listener.
		RelativeLayout view = (RelativeLayout) li.inflate(R.layout.details,
				null);
		bottomButton1 = (Button) view.findViewById(R.id.bottom_bar_button1);
		bottomButton2 = (Button) view.findViewById(R.id.bottom_bar_button2);
		bottomButton3 = (Button) view.findViewById(R.id.bottom_bar_button3);
		// Button1 keeps the text from its layout; only buttons 2 and 3 are relabelled.
		bottomButton2.setText(getString(R.string.map));

		bottomButton3.setText(getString(R.string.link));
		bottomButton1.setOnClickListener(click);
		bottomButton2.setOnClickListener(click);
		bottomButton3.setOnClickListener(click);
		headerTV = (CustomFontTextView) view.findViewById(R.id.text1);
		bodyTV = (CustomFontTextView) view.findViewById(R.id.text2);
		webIV = (ImageView) view.findViewById(R.id.image);

		cardIV = (ImageView) view.findViewById(R.id.card);

		imageLoader = new ImageLoader(this);

		imageTV = (CustomFontTextView) view.findViewById(R.id.image_text);
		this.setContentView(view);

		// Only the first row is used.
		cur.moveToFirst();
		String headLineStr = "";
		String breadStr = "";

		String largeImageUrl = "";

		String imageText = "";

		// Only ArrayIndexOutOfBoundsException is caught for a missing column; a null body or image
		// url counts as none, and any other exception type propagates. A missing headline stays "".
		try {
			headLineStr = cur.getString(cur.getColumnIndex("headlineText"));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			copenhagenCard = cur.getString(cur.getColumnIndex("copenhagenCard"));
		} catch (ArrayIndexOutOfBoundsException e) {
			copenhagenCard = "";
		}
		
		try {
			copenhagenCardIconURL = cur.getString(cur.getColumnIndex("copenhagenCardIconURL"));
		} catch (ArrayIndexOutOfBoundsException e) {
			copenhagenCardIconURL = "";
		}
		try {
			copenhagenCardDataID = cur.getString(cur.getColumnIndex("copenhagenCardDataID"));
		} catch (ArrayIndexOutOfBoundsException e) {
			copenhagenCardDataID = "";
		}

		
		
		
		try {
			pageCaption = cur.getString(cur.getColumnIndex("pageCaption"));
		} catch (ArrayIndexOutOfBoundsException e) {
			pageCaption = "";
		}
		try {
			breadStr = cur.getString(cur.getColumnIndex("breadText"));
			TextView t1 = (TextView) view.findViewById(R.id.text2);
			Linkify.addLinks(t1, Linkify.WEB_URLS);
			t1.setText(Html.fromHtml(breadStr));
			t1.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (ArrayIndexOutOfBoundsException e) {
			breadStr = "";
		} catch (NullPointerException e) {
			breadStr = "";
		}
		try {
			largeImageUrl = cur.getString(cur.getColumnIndex("largeImageUrl"));
			// Drops everything from the last '&' onward, e.g. "a.jpg?w=1&h=2" becomes "a.jpg?w=1".
			if (largeImageUrl.contains("&")) {
				int pos = largeImageUrl.lastIndexOf('&');
				largeImageUrl = largeImageUrl.substring(0, pos);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NullPointerException e) {
			largeImageUrl = "";
		}
		try {
			imageText = cur.getString(cur.getColumnIndex("imageText"));
			Log.i("DetailsActivity", "Here is the body"+imageText);
			
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			// A missing telephone column empties callNo and hides button1.
			callNo = cur.getString(cur.getColumnIndex("telephone"));
		} catch (ArrayIndexOutOfBoundsException e) {
			callNo = "";
			bottomButton1.setVisibility(View.INVISIBLE);
		}
		// Each flag defaults to "0", so a missing flag column hides its button.
		String mapStr = "0";
		try {
			mapStr = cur.getString(cur.getColumnIndex("mapExists"));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		if (mapStr.equals("0")) {
			bottomButton2.setVisibility(View.INVISIBLE);
		}
		String callStr = "0";
		try {
			callStr = cur.getString(cur.getColumnIndex("callExists"));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		if (callStr.equals("0")) {
			bottomButton1.setVisibility(View.INVISIBLE);
		}
		String webStr = "0";
		try {
			webStr = cur.getString(cur.getColumnIndex("webExists"));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		if (webStr.equals("0")) {
			bottomButton3.setVisibility(View.INVISIBLE);
		}
		try {
			// A missing web column hides button3 for now, but the www fallback below can show it
			// again.
			webUrl = cur.getString(cur.getColumnIndex("web"));
		} catch (ArrayIndexOutOfBoundsException e) {
			webUrl = "";
			bottomButton3.setVisibility(View.INVISIBLE);
		}
		// When web is empty, the www column is tried instead, and its result decides whether the
		// link button shows.
		if (webUrl.equals("")) {
			try {
				webUrl = cur.getString(cur.getColumnIndex("www"));
				bottomButton3.setVisibility(View.VISIBLE);
			} catch (ArrayIndexOutOfBoundsException e) {
				webUrl = "";
				bottomButton3.setVisibility(View.INVISIBLE);
			}
		}
		// The headline is written only when non-empty; otherwise the layout's own text stays.
		if (headLineStr != null && !headLineStr.equals("")) {
			headerTV.setTypeface(Typeface.DEFAULT);
			headerTV.setText(Html.fromHtml(headLineStr));
		}

		if (breadStr != null && !breadStr.equals("")) {
			bodyTV.setTypeface(Typeface.DEFAULT);
			bodyTV.setText(Html.fromHtml(breadStr));
		}
		if (!largeImageUrl.equals("")) {
			// The URL is stored as the view's tag before ImageLoader fills the view.
			webIV.setTag(largeImageUrl);
			imageLoader.DisplayImage(largeImageUrl, this, webIV);
			webIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

		} else {
			webIV.setVisibility(View.GONE);
		}

		// The card icon shows only with a non-empty icon URL and a copenhagenCard value other than
		// "0". A tap opens another DetailsActivity with task 200 and the card's dataID as an int
		// extra.
		if (!copenhagenCardIconURL.equals("")&&!copenhagenCard.equals("0")) {
			cardIV.setTag(copenhagenCardIconURL);
			imageLoader.DisplayImage(copenhagenCardIconURL, this, cardIV);
			cardIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent details = new Intent(DetailsActivity.this, DetailsActivity.class);
					details.putExtra("dataID", Integer.parseInt(copenhagenCardDataID));
					details.putExtra("task", CallNo._CARD);

					startActivity(details);
				}
			});

		} else {
			cardIV.setVisibility(View.GONE);
		}
		
		// The caption under the image is hidden when imageText is null or empty.
		if ((imageText == null || imageText.equals("")) && imageTV != null){
			imageTV.setVisibility(View.GONE);
		}else if (imageText != null && !imageText.equals("")){
			imageTV.setTypeface(Typeface.DEFAULT);
			imageTV.setText(imageText);
		}

		setTitleBar(getTaskID());

	}

	/**
	 * taskID is not used; the title always shows pageCaption, which is "" when that column is
	 * missing.
	 */
	private void setTitleBar(int taskID) {
		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(pageCaption);
	}
}
