package lbi.bmxcopenhagen;

/**
 * <b>Description</b>:<br>
 * Constants required for internal communication between client and server
 */
public final class ClientServerAPI
{
	/**
	 * These are key names, not values. Whatever reads a key must use the same literal, so renaming
	 * one breaks readers still using the old key.
	 */
	public final class SearchString
	{		
		/**
		 * Task string
		 */
		public static final String TASK = "task";
		/**
		 * Url string
		 */
		public static final String URL_ID = "url";
		/**
		 * List Index
		 */
		public static final String LIST_INDEX = "listIndex";
		/**
		 * Search string
		 */
		public static final String SEARCH_STRING = "searchString";
		/**
		 * Date
		 */
		public static final String DATE = "date";
		/**
		 * Detail Download URL
		 */
		public static final String DETAIL_ID = "detail";
		/**
		 * Data ID
		 */
		public static final String DATA_ID = "dataID";
		/**
		 * Age
		 */
		public static final String AGE = "age";
		/**
		 * Action
		 */
		public static final String ACTION_ID = "action";
		/**
		 * About
		 */
		public static final String ABOUT = "about";
	}
	
	/**
	 * Each number stands for one call, and all values here are distinct. A new call must not reuse
	 * any of them, including 999.
	 */
	public final class CallNo
	{	
		/**
		 * ABOUT call
		 */
		public static final int _ABOUT = 21;
		/**
		 * Banner click call
		 */
		public static final int _BANNER_CLICK = 999;
		
		
		/**
		 * Start a new screen
		 */
		public static final int _START_SCREEN = 1;
		
		public static final int _HOME_LIST_ = 2;
		
		public static final int _COPENHAGEN_A_Z =3;
	
		
		public static final int _WHATS_ON = 12;
		
		/**
		 * The result screen button is clicked
		 */
		public static final int _RESULTS=181;
		
		/**
		 * Fun features
		 */
		public static final int _FUN_FEATURES=191;
		
		
		
		/**
		 * FB call code
		 */
		public static final int _FB =13;

		
		/**
		 * Details
		 */
		public static final int _DETAILS = 15;		
		
		public static final int _PROGRAM = 121;
		
		/**
		 * Transport module
		 */
		public static final int _TRAVEL = 131;
		
		/**
		 * Ticket module
		 */
		public static final int _TICKETS = 141;
		
		public static final int _COPENHAGEN = 161;
		
		public static final int _EAT_DRINK = 7;
		
		public static final int _ROUND = 183;
		
		public static final int _MAY_8 = 182;
		
		/**
		 * Search results have two call numbers: 14 for the list view and 20 for the map view.
		 */
		public static final int _SEARCH_RESULT_LIST = 14;
		public static final int _SEARCH_RESULT_MAP = 20;
		
		/**
		 * Venue map
		 */
		public static final int _MAP = 152;
		
		/**
		 * Venue
		 */
		public static final int _VENUE = 151;
		
		/**
		 * Search women
		 */
		public static final int _SEARCHWOMEN = 197;
		
		/**
		 * Merchandise
		 */
		public static final int _MARCHANDISE = 153;
		
		/**
		 * Card
		 */
		public static final int _CARD = 200;
		
		/**
		 * Search men
		 */
		public static final int _SEARCHMEN = 196;
		
		/**
		 * News
		 */
		public static final int _NEWS = 111;
		
		/**
		 * News list
		 */
		public static final int _NEWSLIST = 112;
		
		/**
		 * Bike jargon
		 */
		public static final int _BIKE_JARGON = 192;
		
		
		/**
		 * Press call
		 */
		public static final int _PRESS = 201;
		
		/**
		 * Displays Social Media options
		 */
		public static final int _SOCIAL_MEDIA = 171;
		
		// YouTube
		public static final int _YOU_TUBE = 18;
		
		/**
		 * Twitter
		 */
		public static final int _TWITTER = 19;

		/**
		 * Flickr
		 */
		public static final int _FLICKR = 17;
		
		
		/**
		 * Item map
		 */
		 public static final int _ITEM_MAP =16;
		
	}
}
