/*
 * Groups the app's shared key strings and numeric codes into static nested classes, and also holds
 * two mutable static fields, bannerCursor and TOP_LOGO_URL. Those two are never set here, so they
 * stay null until other code assigns them, and every reader shares the same value. The nested
 * classes contain only fields and no methods, so no call order applies.
 */
package lbi.bmxcopenhagen;

import android.database.Cursor;
import android.net.ConnectivityManager;

/**
 * <b>Description</b>:<br>
 * Holds all required constants for the application
 */
public class Constants
{	
	/**
	 * Banner cursor holding all the banner details
	 */
	public static Cursor bannerCursor ;
	/**
	 * Top logo url
	 */
	public static String TOP_LOGO_URL;
	
	/**
	 * Banner Server url
	 */
	public static final String BMX_SERVER = "bmx.lbi.dk";
	
	public static final String LAT = "lat";
	
	public static final String LON = "lon";
	
	/**
	 * Image url path
	 */
	public static final String IMAGE_DIR = "/cfw/images/";
	
	
	
	
	/**
	 * Constants required for connectivity
	 */
	 public static final class Connectivity
	 {		
		  /**
		   * CustomHttpClient.getInstance reads its own copies of these connection settings, not
		   * these, so changing values here does not change how that client is built.
		   */
		  public static final int MAX_CONNECTIONS = 6;
		  
		  /**
		   * These take the platform's network type ids, so they can be passed straight to
		   * ConnectivityManager.getNetworkInfo.
		   */
		  public static final int GPRS = ConnectivityManager.TYPE_MOBILE;
		  
		  public static final int WIRELESS = ConnectivityManager.TYPE_WIFI;
		  
		  /**
		   * Given in milliseconds, so 5000 is 5 seconds, half the 10000 that CustomHttpClient
		   * applies as its socket timeout.
		   */
		  public static final int SOCKET_TIMEOUT = 5000;
		  
		  public static final long CONNECTION_TIMEOUT = 10000L;
		  
		  /**
		   * Holds a host name followed by a path, not a bare host name.
		   */
		  public static final String HOST="twitter.com/statuses/update.json";
		  
		  public static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
		  
		  public static final String HTTP_USER_AGENT = "Android/Needz";
	 }
	 
	 
   /**
	 * Pre-defined item types
	 */
	public static final class ItemTypes
	{
		/* Fashioneventkalendar */
		public static final int EVENTS = 0;
		/**
		 * The item type codes run from 0 to 7 with no gaps or repeats, so each type maps to one
		 * distinct int.
		 */
		public static final int SHOWS = 1;
		public static final int DESIGNERS = 2;
		public static final int TREND_SHOWS = 3;
		public static final int TRADE_FAIRS = 4;
		public static final int SHOW_ROOMS = 5;
		/* CFF */
		public static final int CFF = 6;
		/* CITY GUIDE */
		public static final int CITY_GUIDE =7;
	}
	
	/**
	 * Menu items Preference file
	 */
	public static final class MenuItems
	{
		public final static String CHANGE_EXISTS="changeExists";
		public final static String ABOUT_EXISTS="aboutExists";
		public final static String MAP_EXISTS="mapExists";
		public final static String CALL_EXISTS="callExists";
		public final static String COLLECTION_EXISTS="collectionExists";
		public final static String RUNWAY_EXISTS="runwayExists";		
		public final static String WEB_EXISTS="webExists";
		public final static String REVIEW_EXISTS="reviewExists";
	}
	
	public static final class Pref
	{
		public static final String SEARCH_DETAILS = "search_details";		
	}
	 
	public static final class IntentConstants
	{
		/**
		 * Unlike the other keys here, these two are not final, so code anywhere can reassign them
		 * at run time.
		 */
		public static String SEARCH_REQUEST = "searchRequest";
		public static String PREF_SCREEN = "prefscreen";				
		public static final String ITEM_TYPE = "itemType";
		public static final String LOCATION = "location";
		/**
		 * LOC and TIME are int codes, 0 and 1, kept beside the string keys.
		 */
		public static final int LOC = 0;
		public static final int TIME = 1;
		public static final String LOCATION_NAME = "name";
	}
	
	/**
	 * Activity result types
	 * 
	 */
	public static final class ActivityResults
	{
		/**
		 * Search Preference page.
		 */
		public static final int SEARCH_PREFERENCE = 0;		
		
		/**
		 * Search map view
		 */
		public static final int SEARCH_MAP = 1;
		
		/**
		 * Location screen
		 */
		public static final int LOCATION_DIALOG = 2;
		
	}
	
		/**
	 * PrefCategories initial posting user preferences values
	 */
	public static final class PrefCategories
	{
		public static final String CURRENT_LOCATION = "current_location";
		public static final String PRE_DEFINED_LOCATION = "pre_defined_location";
		public static final String RAIL_LOCATION = "rail_location";
		public static final String TODAY = "today";		
		public static final String TOMORROW = "tomorrow";
		public static final String DAY_AFTER = "day_after";
		public static final String CUSTOM_DATE = "custom_date";		
		/**
		 * DIST holds "distance" while DISTANCE holds "dist", so the two keys are not
		 * interchangeable, and DIST is not final.
		 */
		public static String CO_ORDINATES = "co_ordinates";
		public static String DIST = "distance";
		public static String LOC_TYPE = "loc_type";
		public static final String DATE ="date";
		public static final String LOCATION = "loc";
		public static final String LOC_NAME = "loc_name";
		public static final String LOC_ID = "loc_id";
		public static final String LOC_TABLE = "loc_table";
		public static final String DATE_SELECTED = "date_selected";
		public static final String DISTANCE = "dist";
	}	
}
