/*
 * Gives the superclass a 16-bit depth size only when withDepth is true, then overrides the colour
 * sizes to 5, 6 and 5.
 */
package com.nordanix.android;

class DepthConfigChooser extends ComponentSizeChooser
{
	final ModifiedGLSurfaceView view2;
	public DepthConfigChooser(ModifiedGLSurfaceView outer, boolean withDepth)
	{
		super(outer, 4, 4, 4, 0, withDepth ? 16 : 0, 0);
		view2 = outer;
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
    }
}
