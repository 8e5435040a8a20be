package lbi.bmxcopenhagen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

	private Typeface tf;
	
	public CustomFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public CustomFontTextView(Context context) {
		super(context, null, -1);
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tf = Typeface.createFromAsset(getContext().getAssets(),
				  "fonts/Adelle-SemiBold.otf");
		setTypeface(tf);
	}
}
