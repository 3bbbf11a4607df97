/*
 * A video view that registers itself as the static instance and reports completion and errors to
 * the current DeviceMovieActivity; a press followed by a release ends the movie.
 */
package com.nordanix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DMAVideoView extends ModifiedVideoView
{
	public static DMAVideoView instance = null;
	public boolean touched = false;

	///////////////////////////////////////////////////////////////////////////

	public DMAVideoView(Context context)
    {
        super(context);
        init();
    }

	public DMAVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
	
	///////////////////////////////////////////////////////////////////////////

	public void init()
	{
		// DeviceMovieActivity.instance must be set before construction, otherwise null is passed
		// as both listeners.
		instance = this;
        setOnCompletionListener(DeviceMovieActivity.instance);
        setOnErrorListener(DeviceMovieActivity.instance);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touched = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // A release without an earlier press in this view is ignored.
            if (touched)
            {
                touched = false;
                if (DeviceMovieActivity.instance != null) DeviceMovieActivity.instance.finishApp();
            }
        }
        // Every touch event is consumed, including moves and cancels.
        return true;
    }
	
	///////////////////////////////////////////////////////////////////////////
}
