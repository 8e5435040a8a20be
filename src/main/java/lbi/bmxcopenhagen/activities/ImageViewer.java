/*
 * Shows a bundled asset file in a WebView under a title; the launching intent names both, in its
 * "img" and "title" extras. The screen is built in onResponse rather than onCreate, so nothing is
 * laid out before onResponse runs, and the cursor passed to it is not read.
 */
package lbi.bmxcopenhagen.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWActivity;

/*************************************************************************************************************
 * This activity is a simple WebView to show images based on form title and image
 *************************************************************************************************************/

public class ImageViewer extends CFWActivity {
	
	private WebView myWebView; 
	 /**
	  * These layout params place the zoom controls full width along the bottom of the content
	  * frame.
	  */
	 private static final FrameLayout.LayoutParams ZOOM_PARAMS =
         new FrameLayout.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT,
                 Gravity.BOTTOM);
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

//
//  METHODS
//

    /*
     * Method getTaskID
     */
    @Override
    public int getTaskID() {
    	return 0;
    }
     
    /*
     * Method getSelection
     * 
     * @Returns String
     */    
    @Override
    public String getSelection() {
		return null;
	}
 
	/*
	 * Method getSelectionArg
	 * 
	 * @Returns String[]
	 */
	@Override
	public String[] getSelectionArg() {
		return null;
	}
	
	/*
	 * Method onResponse
	 */
	@Override
	public void onResponse(final Cursor cursor) {    
        setContentView(R.layout.imageviewer);
        myWebView = (WebView) findViewById(R.id.webViewer);
                
        final FrameLayout mContentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        // The WebView's zoom control view is added to the window's content frame and then hidden,
        // so it takes no space on screen.
        final View zoom = myWebView.getZoomControls();

        mContentView.addView(zoom, ZOOM_PARAMS);
        // Turn off zoom controls
        zoom.setVisibility( View.GONE);

		// Handle extras
        Bundle extras = getIntent().getExtras();
			if (extras != null)
				{
					// If the intent carries no extras, the title stays as the layout sets it and
					// nothing is loaded.
					String pagetitle = extras.getString("title");
					String img = extras.getString("img");
					
					TextView txt = (TextView) findViewById(R.id.title);
					txt.setText(pagetitle);
					
					myWebView.loadUrl("file:///android_asset/" + img);
				}
    }
    
	/*
	 * Method onError
	 */
    @Override
    public void onError(Exception e) {
    }
}
