/*
 * TextView that loads Adelle-SemiBold from the app's assets in every constructor and applies it,
 * so views inflated from XML and views created in code get the same font.
 */
package lbi.bmxcopenhagen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

	private Typeface tf;
	
	public CustomFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public CustomFontTextView(Context context) {
		this(context, null);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each instance loads its own Typeface from assets, and nothing is shared between views.
		tf = Typeface.createFromAsset(getContext().getAssets(),
				  "fonts/Adelle-SemiBold.otf");
		setTypeface(tf);
	}
}
