package lbi.bmxcopenhagen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * <b>Description</b>:<br>
 * Customized HTTP client class
 */
public class CustomHttpClient extends DefaultHttpClient
{

	private static CustomHttpClient instance = null;
	
	public static final String HOST="api.meetup.com";
	
	 public static final String HTTP_USER_AGENT = "Android/Copenhagen";
	
	/**
	 * Max connections
	 */
	public static final int MAX_CONNECTIONS = 6;
	/**
	 * GPRS = 0
	 */
	public static final int GPRS = ConnectivityManager.TYPE_MOBILE;
	/**
	 * WIFI = 1
	 */
	public static final int WIRELESS = ConnectivityManager.TYPE_WIFI;
	/**
	 * Socket timeout
	 */
	public static final int SOCKET_TIMEOUT = 10000;
	/**
	 * Connection timeout
	 */
	public static final long CONNECTION_TIMEOUT = 10000L;
	/**
	 * HTTP Content Type
	 */
	public static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";
	/**
	 * CONNECTED is true
	 */
	private static final boolean CONNECTED = true;
	/**
	 * NOT_CONNECTED is set false
	 */
	private static final boolean NOT_CONNECTED = false;
	/**
	 * Connectivity manager object
	 */
	private ConnectivityManager connectivityManager;

	/**
	 * Constructor
	 * @param cxt
	 */
	CustomHttpClient(Context cxt)
	{
		// This constructor skips getInstance's setup, so a client made this way gets none of those
		// timeouts, limits or settings.
		this.connectivityManager = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Constructor
	 * @param cxt
	 * @param conman
	 * @param params
	 */
	private CustomHttpClient(Context cxt, ClientConnectionManager conman, BasicHttpParams params) 
	{
		super(conman, params);
		this.connectivityManager = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);	
	}

	/**
	 * This method will return a singleton instance of Custom Http Client
	 * @param context
	 * @return Httpclient instance
	 */
	public static CustomHttpClient getInstance(Context context)
	{
		if (instance==null) {
            BasicHttpParams connManagerParams = new BasicHttpParams();
            // A request waits at most 10000 ms for a free pooled connection. This is separate from
            // the socket read timeout.
            ConnManagerParams.setTimeout(connManagerParams,CustomHttpClient.CONNECTION_TIMEOUT);
            
            // The per-route cap and the total cap are both 6, so requests to one host may take the
            // whole pool.
            ConnManagerParams.setMaxConnectionsPerRoute(connManagerParams, new ConnPerRouteBean(CustomHttpClient.MAX_CONNECTIONS));
            
            HttpConnectionParams.setSoTimeout(connManagerParams,CustomHttpClient.SOCKET_TIMEOUT);
            // With stale checking off, each request skips a check. A pooled connection the server
            // has closed then fails on use instead of being replaced first.
            HttpConnectionParams.setStaleCheckingEnabled(connManagerParams, false);
            HttpConnectionParams.setSoTimeout(connManagerParams,CustomHttpClient.SOCKET_TIMEOUT);
            ConnManagerParams.setMaxTotalConnections(connManagerParams,CustomHttpClient.MAX_CONNECTIONS);
            
            HttpProtocolParams.setVersion(connManagerParams,HttpVersion.HTTP_1_1);
            HttpProtocolParams.setUserAgent(connManagerParams,CustomHttpClient.HTTP_USER_AGENT);
            HttpConnectionParams.setSocketBufferSize(connManagerParams,8192);
            
            // Redirects are not followed, so 3xx responses reach the caller as they are.
            HttpClientParams.setRedirecting(connManagerParams, false); 
               
             SchemeRegistry schemeRegistry = new SchemeRegistry();
             
             schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
             schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
             ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(connManagerParams, schemeRegistry);           
            HttpProtocolParams.setContentCharset(connManagerParams, HTTP.UTF_8);
            
            // The params and the connection manager go into the client together. The timeouts,
            // pool limits, no-redirect and charset settings above apply only to clients built
            // here.
            instance = new CustomHttpClient(context,cm,connManagerParams);
            
            
        }
        // Every later call returns the first instance, and the context passed then is ignored.
        return instance;
	}

	

	/**
	 * Check if  network is available or not 
	 * @return true if connected to network, false otherwise
	 */
	public boolean isNetworkConnected()
	{

		// Either network type may be absent on a device, in which case its info is null
		NetworkInfo gprsInfo = this.connectivityManager.getNetworkInfo(GPRS);
		// A link that is still connecting counts as connected.
		if(gprsInfo != null && gprsInfo.isConnectedOrConnecting())
		{
			return CONNECTED;
		}
		NetworkInfo wifiInfo = this.connectivityManager.getNetworkInfo(WIRELESS);
		if(wifiInfo != null && wifiInfo.isConnectedOrConnecting())
		{
			return CONNECTED;
		}
		else
		{
			// Only those two types are checked, so any other active network gives false.
			return NOT_CONNECTED;
		}

	}

}
