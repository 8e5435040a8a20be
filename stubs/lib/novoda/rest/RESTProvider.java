/*
 * Stand-in for the novoda.rest library, which no registry serves: a small working replacement
 * written from this app's callers. The base of a content provider whose data comes from a REST
 * service.
 */
package novoda.rest;

import android.content.ContentProvider;

public abstract class RESTProvider extends ContentProvider {
	/** When true, each request is logged. */
	public static boolean DEBUG = false;

	/** The request kinds handed to DefaultRESTProvider.getRequest. */
	public static final int QUERY = 0;
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
}
