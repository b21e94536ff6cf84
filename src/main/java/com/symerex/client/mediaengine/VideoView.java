/*
 * Hosts a SurfaceView for video and a SubtitleView for captions, sized by a ViewMode and the
 * video's aspect ratio and centered in the view. A player thread claims the view with addObserver,
 * where a one-permit semaphore admits a single observer until removeObserver releases it. It calls
 * waitForSurface to block until the SurfaceHolder callbacks report a surface. surfaceCreated,
 * surfaceDestroyed and onDetachedFromWindow change surfaceState under surfaceLock. Surface and
 * visibility events go to the observer as PlayerEventListener log events, guarded by this view's
 * monitor.
 */
package com.symerex.client.mediaengine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.google.android.exoplayer2.ui.SubtitleView;

import app.client.core.engine.LogConfig;
import app.client.core.engine.PlayerObserver;
import app.client.core.engine.ViewModeUpdater;
import app.client.core.engine.player.listeners.PlayerEventListener;
import app.util.MessageBuilder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoView extends RelativeLayout implements SurfaceHolder.Callback
{
    public static final String LOG_TAG = VideoView.class.getName();
	/**
	 * Only Dead makes waitForSurface keep waiting, so Created and Detached both release waiters.
	 */
	public enum SurfaceState { Dead, Created, Detached };

    public SurfaceView   surfaceView   = null;
    public SubtitleView subtitleView = null;

	public PlayerObserver      observer = null;
	/**
	 * One permit: a second addObserver blocks until the current observer is removed.
	 */
	public Semaphore     observerPermits = null; 
	
	public Lock          surfaceLock  = null;
	/**
	 * Awaited in waitForSurface; signalled by surfaceCreated and onDetachedFromWindow.
	 */
	public Condition     surfaceReady = null; 
	public SurfaceState  surfaceState = SurfaceState.Dead;
	
	public ViewMode      viewMode    = ViewMode.ASPECT_FIT;
	/**
	 * Used only by NORMAL mode in onMeasure.
	 */
	public int           videoWidth  = 0;
	public int           videoHeight = 0;
	/**
	 * Zero means unknown, and onMeasure then keeps the default size for every mode.
	 */
	public float         aspectRatio = 0.0f;

	// Constructors
	public VideoView(Context context)
    {
        super(context);
    	
        observer = null;
        observerPermits = new Semaphore(1);
		
        surfaceLock  = new ReentrantLock();
		surfaceReady = surfaceLock.newCondition();

		// The lock must exist before this registers the holder callback, since surfaceCreated
		// locks it.
		addVideoView(context);
    }
    
    public VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        observer = null;
        observerPermits = new Semaphore(1);

        surfaceLock  = new ReentrantLock();
		surfaceReady = surfaceLock.newCondition();

		addVideoView(context);
    }
    
	public VideoView(Context context, AttributeSet attrs, int defaultStyle)
	{
		super(context, attrs, defaultStyle);

        observer = null;
        observerPermits = new Semaphore(1);
		
        surfaceLock  = new ReentrantLock();
		surfaceReady = surfaceLock.newCondition();

		addVideoView(context);
	}

	public static void log(String msg) {
		// Debug output appears only when LogConfig.level is 1 or lower; the tag is also prepended
		// to the message text.
		if (LogConfig.level <= 1) {
			Log.d(LOG_TAG, LOG_TAG + msg);
		}
	}
	
	// Operations
	public final void addVideoView(Context context)
	{
		log("_addVideoView(...)");
		surfaceView = new SurfaceView(context);
		// Registering this view as the holder callback is what drives surfaceState.
		surfaceView.getHolder().addCallback(this);
		surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

		addView(surfaceView);

		subtitleView =new SubtitleView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);

		// Fill the parent; sizing is handled manually in onMeasure.
		subtitleView.setLayoutParams( layoutParams);
		subtitleView.setVisibility (INVISIBLE);
		subtitleView.setId(R.id.media_subtitle_view);
		addView(subtitleView);
		
	}
	
	public final synchronized void notifySurfaceSize(int width, int height)
	{
		// Reports only when an observer is set and the surface is valid.
		if(surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid() == true && observer != null)
			((PlayerEventListener)observer).logEvent("videoSurfaceChanged "+width+":"+height);
	}

	public void addObserver(PlayerObserver newObserver)
	{
		log(MessageBuilder
				.start("addObserver(")
				.append(newObserver.toString())
				.append(") entered")
				.toString()
		);
		
		try {
			// Blocks while another observer still holds the permit.
			observerPermits.acquire();
			synchronized(this) {
			    observer = newObserver;
			}
		} catch (InterruptedException e) {
			// On interrupt it retries recursively instead of giving up.
			addObserver(newObserver);
		}

		log(MessageBuilder
				.start("addObserver(")
				.append(newObserver.toString())
				.append(") left")
				.toString()
		);
	}
	
	public final boolean isSurfaceDead() {
		log(MessageBuilder.start("isSurfaceDead(): ").append(surfaceState).toString());
		return SurfaceState.Dead == surfaceState;
	}
	
	public void removeObserver(PlayerObserver removableObserver)
	{

		log(MessageBuilder
				.start("removeObserver(")
				.append(removableObserver.toString())
				.append(") entered")
				.toString()
		);

		// Removal requires the very instance that was added; any other argument, or a null
		// observer, throws and leaves the permit held.
		if (!(removableObserver == observer && observer != null)) {
			throw new AssertionError();
		}
		
		synchronized(this) {
		    observer = null;
        	// Releasing inside the monitor wakes a blocked addObserver only after the field is
        	// cleared.
        	observerPermits.release();
		}

		log(MessageBuilder
				.start("removeObserver(")
				.append(removableObserver.toString())
				.append(") left")
				.toString()
		);
	}
	
	public void waitForSurface()
	{
		log("waitForSurface() called");
		surfaceLock.lock();
		try {
			// The loop rechecks the state under the lock, so spurious wakeups just wait again.
			while(isSurfaceDead()) {
				log("waitForSurface(): waiting for surface creation");
				surfaceReady.await();
			}
		} catch (InterruptedException e) {
			// await reacquires the lock before throwing, so the recursive call nests a second
			// hold; each level's finally releases one.
			waitForSurface();
		} finally {
			if(((ReentrantLock) surfaceLock).isHeldByCurrentThread()) {
				surfaceLock.unlock();
			}
		}
	}	
	
	public SubtitleView getSubtitleView()
	{
		return subtitleView;
	}	
	
	public SurfaceView getSurfaceView()
	{
		return surfaceView;
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		surfaceLock.lock();
		surfaceState = SurfaceState.Detached;
		// Wakes the threads in waitForSurface so they do not block forever after the view leaves the
		// window.
		surfaceReady.signalAll();
		surfaceLock.unlock();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		log("onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + "): ");

		int width  = r - l;
		int height = b - t;
		int actualWidth, actualHeight;
		int childWidth, childHeight;
		int childLeft, childRight;
		int childTop, childBottom;

		// If our visibility is gone, the layout should not have any effect, so just return.
		if (getVisibility() != GONE) {
			for(int i = 0; i < getChildCount(); i++){
			    View child = getChildAt(i);
			    
			    // Get the actual width and height values as set by onMeasure
			    actualWidth  = child.getMeasuredWidth();
			    actualHeight = child.getMeasuredHeight();

			    // Adjust the top, left, right, and bottom so that the child is always centered within the view.
			    childLeft   = ( width - actualWidth  ) / 2;
			    childTop    = ( height - actualHeight ) / 2;
			    childRight  = width - childLeft;
			    childBottom = height - childTop;
			    if(child instanceof TextView){
			    	// TextView children keep the vertical centering but are placed with r and the
			    	// child width instead of the centered bounds.
			    	child.layout(r - actualWidth, childTop, r, childBottom);
			    }else{
			    	child.layout( childLeft, childTop, childRight, childBottom );
			    }
			    
			}
	    }
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		log("onMeasure(" + widthMeasureSpec + "," + heightMeasureSpec + "): ");
		
		if (getVisibility() != GONE) {
			// Children are first measured with the incoming specs, before any aspect-based
			// resizing.
			measureChildren(widthMeasureSpec, heightMeasureSpec);
			
		    int width  = getDefaultSize(getSuggestedMinimumWidth(),  widthMeasureSpec);
		    int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		    
		    // With no known aspect ratio, super.onMeasure is skipped and the default size is used.
		    if(aspectRatio != 0.f){
		    	if (viewMode != null) switch(viewMode)
		    	{
		    	case NORMAL:
				    width  = videoWidth;
				    height = videoHeight;
		    		break;
		    		
		    	case ASPECT_FIT:
				    // Example: a 1920x1080 view (about 1.78) with a 2.35 video gives testValue
				    // near 1.32, so height becomes 817 (letterbox). Ratios within 1% are left
				    // alone.
				    float relisticAspectRatio = (float)width/(float)height;				    
				    float testValue = aspectRatio/relisticAspectRatio;
				    if(Math.abs(testValue - 1) <= 0.01f){
				    	// Actual aspect ratio is same as view aspect ratio
				    }else if(testValue > 1){
				    	// Actual aspect ratio is narrower than view aspect ratio
				    	height = (int)(width/aspectRatio);
				    }else{
				    	// Actual aspect ratio is wider than view aspect ratio
				    	width = (int)(height*aspectRatio);
				    }
		    		break;

		    	case FILL:
		    		// No extra work to do.
		    		break;
		    		
		    	case ASPECT_FILL:
				    relisticAspectRatio = (float)width/(float)height;
				    // Example: a 1920x1080 view with 4:3 video gives testValue near 1.33, so
				    // height becomes 1440 and the top and bottom overflow the view.
				    testValue = relisticAspectRatio/aspectRatio;
				    if(Math.abs(testValue - 1) <= 0.01f){
				    	// Actual aspect ratio is same as view aspect ratio
				    }else if(testValue > 1){
				    	// Actual aspect ratio is wider than view aspect ratio.
				    	// (We are filling so we allow un-visible tbe horizontal pieces.)
				    	height = (int)(width/aspectRatio);
				    }else{
				    	// Actual aspect ratio is narrower than view aspect ratio
				    	// (We are filling so we allow un-visible tbe vertical pieces.)
				    	width = (int)(height*aspectRatio);
				    }
		    		break;
		    	}
		    	
		        // EXACTLY specs make the RelativeLayout pass lay children out at the chosen size.
		        int widthSpec  = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		        
		        super.onMeasure(widthSpec, heightSpec);
		    }
		    		    
		    setMeasuredDimension(width, height);
		    
		    notifySurfaceSize(width, height);
		}
		else
		{
		    // When GONE, the view takes no space and reports a zero-size surface.
		    measureChildren(0, 0);
		    setMeasuredDimension(0, 0);
		    notifySurfaceSize(0, 0);
		}
	}

	public void setViewMode(ViewMode mode)
	{
		// Same-mode calls do nothing. The Handler runs the ViewModeUpdater on the main looper
		// whatever thread calls this.
		if(viewMode != mode) {
			viewMode = mode;
			
			Handler mainUiHandler = new Handler(Looper.getMainLooper());
			mainUiHandler.post(new ViewModeUpdater(this, this));
		}
	}
	
	@Override 
	public void setVisibility(int visibility)
	{
		// Hiding reports a zero size before the change; VISIBLE reports nothing here.
		switch(visibility)
		{
		case View.INVISIBLE:
			notifySurfaceSize(0, 0);
			break;
			
		case View.GONE:
			notifySurfaceSize(0, 0);
			break;
		}

		super.setVisibility(visibility);

		// Children mirror the parent, so the subtitle view that starts INVISIBLE shows again once
		// this view is set VISIBLE.
		for(int i = 0; i < getChildCount(); i++){
		    View child = getChildAt(i);
		    child.setVisibility(visibility);
		}
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		log("surfaceChanged(...)" + format + ":" + width + ":" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		log("surfaceCreated(...)");

		surfaceLock.lock();
		surfaceState = SurfaceState.Created;
		// signalAll wakes every waiter; the state is set under the lock so each waiter's loop sees
		// Created.
		surfaceReady.signalAll();
		surfaceLock.unlock();

		// Sizes are read after the lock is released, and are reported only if an observer is set.
		int width  = surfaceView.getWidth();
		int height = surfaceView.getHeight();
		
		synchronized(this) {
			if(observer != null)
				((PlayerEventListener)observer).logEvent("videoSurfaceCreated "+width+":"+height);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		log("surfaceDestroyed(...)");

		surfaceLock.lock();
		// No signal is needed here, because waiters only wait for the state to leave Dead.
		surfaceState = SurfaceState.Dead;
		surfaceLock.unlock();
		synchronized(this) {
			if(observer != null)
				((PlayerEventListener)observer).logEvent("videoSurfaceDestroyed "+this);
		}
	}

}
