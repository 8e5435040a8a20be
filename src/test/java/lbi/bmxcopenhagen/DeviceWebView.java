package lbi.bmxcopenhagen;

import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomControls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host setting: the host's WebView has no zoom controls (getZoomControls gives null), which a
 * device's WebView gives and ImageViewer adds to its window. This one gives them.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
	@RealObject
	private WebView webView;

	@Implementation
	protected View getZoomControls() {
		return new ZoomControls(webView.getContext());
	}
}
