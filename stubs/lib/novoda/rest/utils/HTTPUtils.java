/*
 * Stand-in for the novoda.rest library, which no registry serves: a small working replacement
 * written from this app's callers.
 */
package novoda.rest.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HTTPUtils {
	/** The map's entries as a mutable list of HttpClient parameters. */
	public static List<NameValuePair> convertToHCParams(Map<String, String> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
