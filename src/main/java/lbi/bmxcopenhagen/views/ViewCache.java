/*
 * Holds one base view and looks up three text views and one image view lazily, caching each after
 * its first successful lookup.
 */
package lbi.bmxcopenhagen.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewCache {
  private View baseView;
  private TextView textView1;
  private TextView textView2;
  private TextView textView3;
  private ImageView webImageView1;
  
  public ViewCache(View baseView) {
    this.baseView = baseView;
  }
  
  /**
   * The id matters only until a view is found. After that the cached view is returned whatever id
   * is passed, and a null result is looked up again on the next call.
   */
  public TextView textView1(int id) {
    if (textView1 == null) {
      textView1 = (TextView)baseView.findViewById(id);
    }
    return textView1;
  }
  
  public TextView textView2(int id) {
    if (textView2 == null) {
      textView2 = (TextView)baseView.findViewById(id);
    }
    return textView2;
  }
  
  public TextView textView3(int id) {
    if (textView3 == null) {
      textView3 = (TextView)baseView.findViewById(id);
    }
    return textView3;
  }
  
  public ImageView webImageView1(int id) {
    if (webImageView1 == null) {
      webImageView1 = (ImageView)baseView.findViewById(id);
    }
    return webImageView1;
  }
}
