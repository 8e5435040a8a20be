/*
 * Shows the results of a search as markers on a map, plus a marker for the device position.
 * getSelection and getTaskID pass the search term and action from the launching intent to the base
 * activity. onResponse turns the returned Cursor rows into MapItem objects, then gives each item
 * whose coordinates parse its own SitesOverlay. Tapping a marker goes through SitesOverlay.onTap,
 * which stores the tapped item in the shared item field and has OnItemClicked place the single
 * bubble view above it; the bubble's button opens DetailsActivity for that item. Location updates
 * from every provider are requested in onCreate and removed after the first device marker is drawn
 * or on destroy.
 */
package lbi.bmxcopenhagen.activities.maps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

public class SearchMap extends CFWMapActivity {
	private static final String TAG = SearchMap.class.getSimpleName();
	
	private ArrayList<MapItem>			list;			// Contains items from the query
	private SitesOverlay 				sv; 			// Contains overlays
	private RelativeLayout 				bubble; 
	/**
	 * Last tapped marker, set by SitesOverlay.onTap; the bubble button listeners read its snippet
	 * to find the matching list entry, so a tap must come before a bubble click.
	 */
	public SitesOverlayItem 			item;
	private MapView 					mapView;
	private MapController 				mController;
	/**
	 * Position of the most recent marker placed; onLocationChanged draws the device marker only
	 * when this is non-null, that is after onResponse has placed at least one result.
	 */
	private GeoPoint					p;
	private Drawable					marker;
	private Button bottomButton;
	
	private int action;
	private int id;									// The id of the resource to be used for the marker
	private Location location;
	private LocationManager locMan;
	
	private String searchString;					// Search term as sent on from the activity

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);
		mController = mapView.getController();
		mController.setZoom(16);
		
		// Bubble setup
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One bubble view is inflated once and kept hidden; every marker tap moves and refills
		// this same view instead of creating a new one.
		bubble = (RelativeLayout)inflater.inflate(R.layout.bubble_button, null);
		bubble.setVisibility(View.GONE);
		mapView.addView(bubble);

		locMan = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locMan.getAllProviders();
		Log.i(TAG,Arrays.toString(providers.toArray()));
		
		// Every provider, enabled or not, gets a listener with zero minimum time and distance, so
		// each fix is delivered until onLocationChanged or onDestroy removes them.
		for(String p: providers){
			locMan.requestLocationUpdates(p, 0, 0, this);
		}
		
		// Only the middle bottom-bar button is used here, and it closes the map.
		findViewById(R.id.bottom_bar_button1).setVisibility(View.INVISIBLE);
		findViewById(R.id.bottom_bar_button3).setVisibility(View.INVISIBLE);
		
		bottomButton = (Button) findViewById(R.id.bottom_bar_button2);
		bottomButton.setOnClickListener(buttonClick);
	}
	
	/**
	 * 	Nested class for MapItem objects that are used to create 
	 * 	paint markers on the map
	 */
	private class MapItem{
		private String 	longitude,
		latitude,
		distance,
		source,
		title,
		timings,
		id;
		private int	action;
		
		public MapItem(String whichLon,String whichLat,String whichDist,
				String whichSource,String whichTitle,String whichTimings,
				int whichAction, String id){
			this.longitude = whichLon;
			this.latitude = whichLat;
			this.distance = whichDist;
			this.source = whichSource;
			this.title = whichTitle;
			this.timings = whichTimings;
			this.action = whichAction;
			this.id = id;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getDistance() {
			return distance;
		}

		public String getSource() {
			return source;
		}

		public String getTitle() {
			return title;
		}

		public String getTimings() {
			return timings;
		}

		public int getAction() {
			return action;
		}

		public String getId() {
			return id;
		}
	}
	
	@Override
	public String getSelection() {
		// The term is also kept in searchString so onKeyDown can put it into its intent.
		searchString = getIntent().getStringExtra("searchString");
		return searchString;
	}
	
	@Override
	public String[] getSelectionArg() {
		return null;
	}

	@Override
	public int getTaskID() {
		action = getIntent().getIntExtra("action",0);
		return action;
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public void onError(Exception e) {
		// For now, just do nothing.
	}
	
	public void onResponse(Cursor c) {
		Bundle extras = c.getExtras();
		XMLNode node = (XMLNode)extras.getSerializable("response");
		
		try{
			((TextView)findViewById(R.id.title)).setText(node.path("response").path("pageCaption").getAsString());
		}catch (NullPointerException e){
			Log.i(this.getClass().getSimpleName(), "No page caption");
		}
		
		Log.i(TAG, "These are the columns: " + Arrays.asList(c.getColumnNames()));
		list = new ArrayList<MapItem>();
		
		// Rows are copied out in full before any marker is built. getColumnIndex gives -1 for a
		// missing column, and the catches keep the default when reading at that index throws, so
		// coordinates fall back to "0.0" and text fields to empty.
		c.moveToFirst();
		while(!c.isAfterLast()){
			// Kommer til at hente lng og lat her
			String	lng 	= "0.0",
					lat		= "0.0",
					dist	= "",
					source = "",
					title	= "",
					timings	= "",
					id		= "";
			int action = 0;
			
			// Trying to get the latitude
			try{
				lat = c.getString(c.getColumnIndex("latitude"));
			}catch (ArrayIndexOutOfBoundsException e){
			}catch (NullPointerException e){
			}
			// Trying to get the longitude
			try{
				lng = c.getString(c.getColumnIndex("longitude"));
			}catch (ArrayIndexOutOfBoundsException e){
			}catch (NullPointerException e){
			}
			// Trying to get the distance
			try{
				dist = c.getString(c.getColumnIndex("dist"));
			}catch (ArrayIndexOutOfBoundsException e){
			}
			// Trying to get the source
			try{
				source = c.getString(c.getColumnIndex("source"));
			}catch (ArrayIndexOutOfBoundsException e){
			}
			// Trying to get the timings
			try{
				timings = c.getString(c.getColumnIndex("open"));
			}catch (ArrayIndexOutOfBoundsException e){
			}
			// Trying to get the title
			try{
				title = c.getString(c.getColumnIndex("title"));
			}catch (ArrayIndexOutOfBoundsException e){
			}
			try{
				// action stays 0 when the column is absent; it is later passed on to
				// DetailsActivity.
				action = c.getInt(c.getColumnIndex("action"));
			}catch (ArrayIndexOutOfBoundsException e){
			}
			try{
				id = c.getString(c.getColumnIndex("_id"));
			}catch (ArrayIndexOutOfBoundsException e){
			}
			
				try{
					list.add(new MapItem(lng, lat, dist, source,title, timings, action, id));
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					// Objekt ikke tilfoejet til listen
					Log.e("CFW", "Map item does not exist");
				}
				c.moveToNext();
			
		} // Gennem cursoren
		
		// An item whose coordinates are null or not numbers throws in parseDouble and is skipped
		// by the catch below, while the other items are still placed.
		for(int i = 0; i<list.size(); i++){
			try{
				Double lat = Double.parseDouble(list.get(i).getLatitude());
			    Double lon = Double.parseDouble(list.get(i).getLongitude());
			    
			    id = R.drawable.marker;
			    
			    marker = getResources().getDrawable(id);
			    sv = new SitesOverlay(marker);
			    sv.setOnClickListener(new OnItemClicked());
			    
			    
			    // GeoPoint takes microdegrees: a latitude of 55.676 becomes 55676000, and the int
			    // cast truncates anything beyond six decimals.
			    p = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
			    // The snippet carries the list index as text, for example "3" for the fourth item,
			    // which the bubble button parses back to look up the MapItem.
			    SitesOverlayItem overlayitem = new SitesOverlayItem(p,list.get(i).getTitle(),i+"", new OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchMap.this, DetailsActivity.class);

						// The snippet of the last tapped item selects the row, and that row's _id
						// string must be a valid integer or parseInt throws here.
						intent.putExtra("dataID", Integer.parseInt(list.get(Integer.parseInt(item.getSnippet())).getId()));
						intent.putExtra("action", list.get(Integer.parseInt(item.getSnippet())).getAction());
						
						startActivity(intent);
						
					}
					
				});
			    sv.addOverlay(overlayitem);
			    mapView.getOverlays().add(sv);
			    // Centering runs for each item, so the map ends up centered on the last item that
			    // parsed.
			    mController.animateTo(p);
			}
			catch(Exception e){
				Log.e(TAG, "an error occured in onClick", e);
			}
		}
		mapView.invalidate();
	}
	
	public class OnItemClicked {
		/**
		 * Anchors the bubble's bottom centre at the marker's point, shifted up by the marker
		 * drawable's height so it sits above the pin; onResponse sets marker before any result
		 * overlay exists.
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


	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<SitesOverlayItem> items = new ArrayList<SitesOverlayItem>();
		
		private OnItemClicked mListener;

		/**
		 * boundCenterBottom makes the drawable's bottom centre the anchor, so the pin tip rests on
		 * the coordinate.
		 */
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
			item = items.get(index);
			GeoPoint p = item.getPoint();
			String text = item.getTitle();
			OnClickListener buttonListener = item.getButtonListener();	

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
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates are registered for every provider in onCreate; removing them here
		// covers the case where no fix was ever drawn.
		locMan.removeUpdates(this);
	}
	
	private final OnClickListener buttonClick = new OnClickListener() {

		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.bottom_bar_button2:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = false;
		// Back closes the map, Search is consumed so it does nothing, and all other keys go to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("vnd.android.cursor.dir/vnd.cfw.search");
			intent.putExtra("searchString", searchString);
			
			finish();
			consumed=true;
		}else if(keyCode==KeyEvent.KEYCODE_SEARCH){
			consumed=true;
		}else{
			consumed=super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// On a successful result the map is reopened through an implicit intent with the
			// returned search string, and this instance finishes so only the new map remains.
			case 0: {
				if (resultCode == RESULT_OK) {
					// Reopen the search map with the returned search string
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("action", CallNo._SEARCH_RESULT_LIST);
					i.putExtra("searchString", data.getStringExtra("searchString"));
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.setType("vnd.android.cursor.dir/vnd.cfw.searchmap");
					startActivity(i);

					finish();
				
				}
			break;
			}
		}
	}

	@Override
	public void onLocationChanged(Location inLoc) {
		location=inLoc;
		Drawable d = getResources().getDrawable(R.drawable.ic_current_location);
	    SitesOverlay s = new SitesOverlay(d);
	    s.setOnClickListener(new OnItemClicked());
		// The device marker waits until p holds a result position; before that, each fix builds an
		// overlay that is dropped, and updates stay registered.
		if(	p != null &&
			s != null &&
			mapView != null)
		{
			// Overwrites p with the device position, so afterwards p no longer refers to a result
			// marker.
			p = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude()*1E6));
			SitesOverlayItem overlayitem = new SitesOverlayItem(p,"My Location","", new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
				}
			});
			s.addOverlay(overlayitem);
			mapView.getOverlays().add(s);
			mapView.invalidate();
			mController.animateTo(p);
			// Only the first qualifying fix is drawn; removing updates keeps further device
			// markers from stacking on the map.
			locMan.removeUpdates(this);
		}
	}

}
