/*
 * Provides shared helpers for screens: a random background image, a location listener, a network
 * check and an asynchronous content query. The background bitmaps are decoded once into a static
 * list that every instance shares. Location fixes update static fields and are saved in the
 * default shared preferences. additionalCall builds a query from saved preferences and runs it on
 * a background handler, whose result goes to the callback passed to the two-argument constructor,
 * so that constructor must be used for query results to reach a caller.
 */
package lbi.bmxcopenhagen;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import lbi.bmxcopenhagen.interfaces.AdditionalCall;

public class Utils {
	
	private static final Random rand = new Random();
	private static final int[] images = new int[] {
			R.drawable.background_0000,
			R.drawable.background_0001,
			R.drawable.background_0002,
			R.drawable.background_0003,
			R.drawable.background_0004,
			R.drawable.background_0005,
			R.drawable.background_0006,
			R.drawable.background_0007,
	};
	/**
	 * Static and filled only by the first constructor call, so the Context of later instances is
	 * not used for decoding.
	 */
	private static ArrayList<BitmapDrawable> bitmapList;
	protected static SharedPreferences sp;
	protected static SharedPreferences.Editor editor;
	protected static double latitude, longitude;
	private Context context;
	
	private AdditionalCall callback;
	
	public Utils(Context context) {
		this.context = context;
		initBitmap();
	}
	
	public Utils(Context context, AdditionalCall callback) {
		this.context = context;
		this.callback = callback;
		initBitmap();
	}

	/**
	 * inSampleSize 2 halves each dimension, so a 1080x1920 image decodes as 540x960, about a
	 * quarter of the pixels.
	 */
	private void initBitmap() {
		if(bitmapList == null) {
			bitmapList = new ArrayList<BitmapDrawable>();
			for (int i = 0;i < images.length; i++){		
				BitmapFactory.Options bo = new BitmapFactory.Options(); 
				bo.inSampleSize = 2; 
				bitmapList.add(new BitmapDrawable(BitmapFactory
						.decodeResource(context.getApplicationContext()
								.getResources(), images[i], bo)));
			}
		}
	}
	
	/**
	 * The flag is ignored; with eight images the index is uniform over 0 to 7.
	 */
	public BitmapDrawable getRandomWallpaper(boolean bootstrap)
	{
		int num = rand.nextInt(bitmapList.size());
	    return bitmapList.get(num);
	}
	
	public BitmapDrawable getRandomWallpaper()
	{
		return getRandomWallpaper(false);
	}
	
	public void setChangingBanner(ImageView iv, Context context){
		iv.setImageResource(R.drawable.ic_top_banner_temp);
	}

	
	/**
	 * Each fix overwrites the static coordinates and stores them as strings under "lat" and "lon";
	 * commit writes synchronously on the calling thread.
	 */
	public static LocationListener getLocationListener(final Context context){
		LocationListener ll = new LocationListener() {
		    public void onLocationChanged(Location location) {
		    	sp = PreferenceManager.getDefaultSharedPreferences(context);
				editor = sp.edit();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				editor.putString("lat", String.valueOf(latitude));
				editor.putString("lon", String.valueOf(longitude));
				editor.commit();
		    }
		    public void onStatusChanged(String provider, int status, Bundle extras) {}
		    public void onProviderEnabled(String provider) {}
		    public void onProviderDisabled(String provider) {}
		  };
		return ll;
	}
	
	 /**
	  * Returns true on the first network of any type in CONNECTED state, otherwise false,
	  * including when the service or the network list is null.
	  */
	 public static boolean isNetworkAvailable(Context context) {

	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            
	        if (cm == null) {
	          Log.e("Bootstrap", "Could not obtain system service");
	        
	        } else {
	          NetworkInfo[] info = cm.getAllNetworkInfo();
	        
	          if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	              if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                Log.d("Bootstrap", "Internet connection is available");
	                    
	                return true;
	              }
	            }
	          }
	        }
	        
	        Log.e("Bootstrap", "Internet connection is unavailable");
	        
	        return false;
	  }

	 public boolean additionalCall(int taskId, final String query, final String[] selectionArgs) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			CFWCall call = new CFWCall(context.getContentResolver());
			// With dbid "7", query "a=b" and no saved country, this gives
			// "&db_id=7&a=b&country=uk".
			String selection = "&db_id=" + pref.getString("dbid", "") + "&" + query + "&country=" + pref.getString("country", "uk");
			// taskId serves both as the token echoed to onQueryComplete and as the last URI
			// segment, so the provider can tell requests apart.
			call.startQuery(taskId, null, Uri.parse("content://lbi.bmxcopenhagen/" + taskId), null, selection, selectionArgs, null);
			// The result only says the query was started; data arrives later through the callback.
			return true;
		}
	 
	 private class CFWCall extends AsyncQueryHandler {

			public CFWCall(ContentResolver cr) {
				super(cr);
			}
			
			@Override
	        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	        	try{
	        		super.onQueryComplete(token, cookie, cursor);
	        		// A null or empty cursor is reported through error rather than finished.
	        		if((cursor != null) && (cursor.getCount() > 0)){
	        			Log.i("Utils", String.valueOf(cursor.getCount()));
	        			callback.finished(cursor);
	        		} else{
	        			callback.error();
	        		}
	        	} catch (Exception e){
	        		e.printStackTrace();
	        		Log.e(getClass().getSimpleName(), "Error = " + e.getCause());
	        	}
			}
		}
}
