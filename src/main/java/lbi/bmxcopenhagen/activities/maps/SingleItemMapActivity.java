/*
 * Shows one place on a map, chosen by the dataID extra of the launching intent, with call, about
 * and web buttons in the bottom bar. getSelection and getTaskID describe the request. onResponse
 * reads the first Cursor row for coordinates, phone number and web address, sets up the buttons,
 * builds the single marker overlay and creates the hidden bubble. A marker tap runs
 * SitesOverlay.onTap, which has OnItemClicked move the bubble over the marker, and the bubble
 * button opens DetailsActivity. Location updates from every provider add a device marker once the
 * map is set up, then are removed.
 */
package lbi.bmxcopenhagen.activities.maps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.DetailsActivity;
import lbi.bmxcopenhagen.activities.base.CFWMapActivity;

import novoda.mixml.XMLNode;

public class SingleItemMapActivity extends CFWMapActivity {
	private static final String TAG = SingleItemMapActivity.class.getSimpleName();
	
	private String	callNo,
					webUrl;
	
	private SitesOverlay 					sv; 			// Contains overlays
	private MapView 						map;
	private MapController 					mMapController;
	private RelativeLayout 					bubble;
	private Drawable						marker;
	private GeoPoint						p;
	
	private Button 	bottomButton1,
					bottomButton2,
					bottomButton3;
	
	private LocationManager locMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locMan = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locMan.getAllProviders();
		Log.i(TAG,Arrays.toString(providers.toArray()));
		
		for(String p: providers){
			locMan.requestLocationUpdates(p, 0, 0, this);
		}
	}
	
	@Override
	public String getSelection() {
		// Builds a filter such as "dataID=57" from the intent extra, falling back to the built-in
		// default id when the extra is absent.
		return "dataID=" + getIntent().getIntExtra("dataID", 2142);
	}

	@Override
	public String[] getSelectionArg() {
		return null;
	}

	@Override
	public int getTaskID() {
		return CallNo._ITEM_MAP;
	}
	
	public void onError(Exception e) {
		Log.e(TAG, "Error", e);
	}
	
	public void onResponse(Cursor c) {
		Bundle extras = c.getExtras();
		XMLNode node = (XMLNode)extras.getSerializable("response");
		
		// The bottom-bar buttons are looked up and wired here rather than in onCreate, so they
		// respond only after a response has arrived; only the cursor's first row is read below.
		bottomButton1 = (Button)findViewById(R.id.bottom_bar_button1);
		bottomButton2 = (Button)findViewById(R.id.bottom_bar_button2);
		bottomButton3 = (Button)findViewById(R.id.bottom_bar_button3);
		bottomButton2.setText(getString(R.string.about));
		bottomButton1.setOnClickListener(click);
		bottomButton2.setOnClickListener(click);
		bottomButton3.setOnClickListener(click);
		
		// Without a page caption the marker's bubble text stays empty.
		String pageCaption = "";
		try{
			pageCaption = node.path("response").path("pageCaption").getAsString();
			((TextView)findViewById(R.id.title)).setText(pageCaption);
		}catch (NullPointerException e){
			Log.i(this.getClass().getSimpleName(), "No page caption");
		}
		
		// whichWNRWsource holds the latitude and whichWNRWrisoe the longitude; each stays 0 when
		// its column lookup throws, which puts the marker at 0,0.
		double whichWNRWsource=0,whichWNRWrisoe=0;
		
		c.moveToFirst();
		
		// Hvis der er et longitude/latitude ...
		try{
			whichWNRWsource = Double.parseDouble(c.getString(c.getColumnIndex("latitude")));
		}
		catch(ArrayIndexOutOfBoundsException e){
			
		}
		try{
			whichWNRWrisoe = Double.parseDouble(c.getString(c.getColumnIndex("longitude")));
		}
		catch(ArrayIndexOutOfBoundsException e){
			
		}
		
		// Both branches end with the standard marker drawable; the icon column only decides which
		// branch runs.
		try{
			c.getInt(c.getColumnIndex("icon"));
			int id = R.drawable.marker;

			marker = getResources().getDrawable(id);
		}
		catch(ArrayIndexOutOfBoundsException e){
			marker = getResources().getDrawable(R.drawable.marker);
		}
		
		// A missing telephone or web column empties the value and hides that column's button.
		try{
			callNo = c.getString(c.getColumnIndex("telephone"));
		}
		catch(ArrayIndexOutOfBoundsException e){
			callNo = "";
			bottomButton1.setVisibility(View.INVISIBLE);
		}
		
		try{
			webUrl = c.getString(c.getColumnIndex("web"));
		}
		catch(ArrayIndexOutOfBoundsException e){
			webUrl = "";
			bottomButton3.setVisibility(View.INVISIBLE);
		}
		
		// A button stays visible only when its value column and its flag column are both present
		// and the flag is not "0"; an absent flag counts as "0".
		String callExists = "0";
		try{
			callExists = c.getString(c.getColumnIndex("callExists"));
		}
		catch(ArrayIndexOutOfBoundsException e){
		}
		
		if(callExists.equals("0")){
			bottomButton1.setVisibility(View.INVISIBLE);
		}
		
		String webExists = "0";
		try{
			webExists = c.getString(c.getColumnIndex("webExists"));
		}
		catch(ArrayIndexOutOfBoundsException e){
		}
		
		if(webExists.equals("0")){
			bottomButton3.setVisibility(View.INVISIBLE);
		}

		map = (MapView) findViewById(R.id.map_view);
		map.setBuiltInZoomControls(true);
		mMapController = map.getController();
		mMapController.setZoom(17);
		
		sv = new SitesOverlay(marker);
		sv.setOnClickListener(new OnItemClicked());
		
		// Degrees become microdegrees for GeoPoint: 12.568 turns into 12568000.
		p = new GeoPoint((int) (whichWNRWsource*1E6),(int) (whichWNRWrisoe*1E6));
		SitesOverlayItem overlayitem = new SitesOverlayItem(p,pageCaption,"",new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SingleItemMapActivity.this, DetailsActivity.class);

				// The details screen gets the action from the "detail" extra and the id from
				// "dataID", each with its built-in default when missing.
				int action 	= getIntent().getIntExtra("detail", 10);
				int id		= getIntent().getIntExtra("dataID", 2142);
				intent.putExtra("dataID", id);
				intent.putExtra("action", action);
				
				startActivity(intent);
				
			}
			
		});
		sv.addOverlay(overlayitem);
		
		// Clearing first makes this marker's overlay the only one on the map at this point.
		map.getOverlays().clear();
		map.getOverlays().add(sv);
		
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bubble exists only after a response, and every overlay that can show it is added in
		// or after this method.
		bubble = (RelativeLayout)inflater.inflate(R.layout.bubble_button, null);
		bubble.setVisibility(View.GONE);
		
		map.addView(bubble);
		
		mMapController.animateTo(p);
	}
	
	public class OnItemClicked {
		/**
		 * The bubble's bottom centre is placed at p and lifted by the marker drawable's height;
		 * marker is set earlier in onResponse.
		 */
		public void onClick(GeoPoint p, String text, OnClickListener buttonListener) {
			//set the position where the popup-bubble will appear
			MapView.LayoutParams lp = new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, p,
					0, -(marker.getIntrinsicHeight()),
					MapView.LayoutParams.BOTTOM_CENTER);

			bubble.setLayoutParams(lp);

			//set the text on the popup-window accordingly
			TextView bubbleText = (TextView) findViewById(R.id.BubbleText);
			bubbleText.setText(text);

			//set the buttonListener for the button on the popup-window
			Button button = (Button) findViewById(R.id.BubbleButton);
			button.setOnClickListener(buttonListener);

			//make the popup-bubble visible
			bubble.setVisibility(View.VISIBLE);
		}
	}

	// Inner class for SitesOverlay
			private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
				private List<SitesOverlayItem> items = new ArrayList<SitesOverlayItem>();
				
				private OnItemClicked mListener;

				public SitesOverlay(Drawable marker) {
					super(boundCenterBottom(marker));
				}

				public void addOverlay(SitesOverlayItem overlay) {
					items.add(overlay);
					// populate() must follow every change so ItemizedOverlay rereads size() and
					// createItem().
					populate();
				}

				@Override
				protected OverlayItem createItem(int i) {
					return items.get(i);
				}

				@Override
				public int size() {
					return items.size();
				}

				@Override
				protected boolean onTap(int index) {
					boolean isTapped = false;
					SitesOverlayItem sItem = items.get(index);
					GeoPoint p = sItem.getPoint();
					String text = sItem.getTitle();
					OnClickListener buttonListener = sItem.getButtonListener();

					// if there was a buttonListener passed through the SitesOverlayItem
					// call method onClick(p, text, buttonListener) on the listener
					if (buttonListener != null) {
						mListener.onClick(p, text, buttonListener);
						isTapped = true;

					}
					return isTapped;
				}

				public void setOnClickListener(OnItemClicked listener) {
					mListener = listener;
				}
			}

			private class SitesOverlayItem extends OverlayItem {
				//buttonlistener for the additional button
				OnClickListener mButtonClickListener;

				public SitesOverlayItem(GeoPoint point, String title, String snippet,
						OnClickListener buttonOnClickListener) {
					super(point, title, snippet);
					mButtonClickListener = buttonOnClickListener;
				}

				public OnClickListener getButtonListener() {
					return mButtonClickListener;
				}
			}
			

			
			@Override
			protected boolean isRouteDisplayed() {
				return false;
			}

			private final OnClickListener click = new OnClickListener() {

				public void onClick(View v) {
					
					switch (v.getId()) {
					case R.id.bottom_bar_button1:
						// Dials callNo directly, so "12345678" becomes tel:12345678; ACTION_CALL
						// needs the call-phone permission.
						startActivity(new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + callNo)));
						break;
					case R.id.bottom_bar_button2:
						finish();
						break;
					case R.id.bottom_bar_button3:
						 // webUrl is parsed exactly as stored, with no scheme added.
						 Intent browserIntent = new
						 Intent(Intent.ACTION_VIEW,Uri.parse(webUrl)); 
						 startActivity(browserIntent);
						break;
					default:
						break;
					}
				}
			};

			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}

			@Override
			public void onLocationChanged(Location location) {
				Drawable d = getResources().getDrawable(R.drawable.ic_current_location);
			    SitesOverlay s = new SitesOverlay(d);
			    s.setOnClickListener(new OnItemClicked());
			    // Overwrites the shared p with the device position, replacing the item's point
			    // held there.
			    p = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude()*1E6));
			    // map is only assigned in onResponse, so fixes that arrive before a response are
			    // ignored and updates stay registered.
			    if(	p != null &&
						s != null &&
						map != null)
					{
						SitesOverlayItem overlayitem = new SitesOverlayItem(p,"My Location","", new OnClickListener(){
							
							@Override
							public void onClick(View v) {
								
							}
						});
						s.addOverlay(overlayitem);
						map.getOverlays().add(s);
						map.invalidate();
						// The first fix drawn after the response stops all updates, so only one
						// device marker is added.
						locMan.removeUpdates(this);
					}
				
			}
			
			@Override
			public void onDestroy(){
				super.onDestroy();
				// Updates requested in onCreate are removed here too, covering the case where no
				// fix was ever drawn.
				locMan.removeUpdates(this);
			}
}
