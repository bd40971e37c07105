/*
 * A LinearLayout that uses its first draw to record the canvas's maximum bitmap width and height
 * into TextureLimits when drawing is hardware accelerated on API 14 and up. It then turns drawing
 * off. Calling setWillNotDraw(false) in both constructors is what lets that first onDraw run,
 * since a ViewGroup skips onDraw by default.
 */
package com.mivorio.dev623845.app1068115;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {


	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	// Records the canvas bitmap size limits once, then stops drawing.
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{
    			// Software canvases leave TextureLimits unchanged.
    			if (canvas.isHardwareAccelerated())
		    	{
    				TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
    				TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
		    	}
    	}


		// Drawing is turned off even when nothing was recorded, so a software-rendered first frame
		// means this view supplies no limits.
		setWillNotDraw(true);
	}
}
