/*
 * ImageView that cycles through image resources. A background thread sleeps anim_duration
 * milliseconds and then sends an empty message to a handler, which shows the next image on the
 * thread that created the view. setAnimationDrawables must be called before startAnimation,
 * because the handler indexes images. A separate rotation animation from R.anim.rotate can run
 * independently.
 */
package lbi.bmxcopenhagen.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import lbi.bmxcopenhagen.R;

public class CustomProgressLoader extends ImageView implements Runnable{

	/**
	 * Volatile because dismiss() writes it on the UI thread while the loop thread reads it.
	 */
	private volatile boolean running = true;
	
	private Thread animationThread;
	private int[] images;
	
	private int pos = 0;
	private int anim_duration = 300;
		
	private final Handler handler = new Handler() {
		public void handleMessage(Message m) {
			
			// With three images, ticks show images 0, 1 and 2, and a fourth tick only resets pos
			// without changing the image, so one cycle lasts length + 1 ticks.
			if(pos < images.length){
				CustomProgressLoader.this.setImageResource(images[pos]);
				pos++;
			}
			else 
				pos = 0;

			super.handleMessage(m);
		}
	};
	
	public CustomProgressLoader(Context context) {
		super(context);
		prepareLayout(context);
	}

	public CustomProgressLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareLayout(context);
	}

	public CustomProgressLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepareLayout(context);
    }
	
	/**
	 * The loop stops only after its current sleep, so at most one more frame may be shown.
	 */
	public void dismiss(){
		running = false;
	}
	
	private void prepareLayout(Context context){
		animationThread = new Thread(this, "Progress");
	}

	
	public synchronized void startAnimation(){
		// A thread runs once, so a new one takes over after dismiss.
		running = true;
		if (!animationThread.isAlive()) {
			animationThread = new Thread(this, "Progress");
			animationThread.start();
		}
	}
	
	public void run() {
		while(running){
			try {
				// An interrupt is only printed, and the loop keeps going while running is true.
				Thread.sleep(anim_duration);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setAnimationDrawables(int[] imageArray){
		images = imageArray;
	}
	
	/**
	 * The value is in milliseconds and takes effect from the next sleep.
	 */
	public void setAnimationInterimTime(int time) {
		anim_duration = time;
	}
	
	public void startRotationAnimation(int duration){
		Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		myAnim.setDuration(duration);
		startAnimation(myAnim);
	}
	
	public void stopRotationAnimation(){
		clearAnimation();
	}
}
