package com.nordanix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

    /**
     * Layout parameters for the children of GluCanvasOverlayGroup, carrying an x/y offset.
     */
    public class GluCanvasOverlayGroup$LayoutParams extends ViewGroup.LayoutParams {
        public int offsetX;
        public int offsetY;

        public GluCanvasOverlayGroup$LayoutParams(int w, int h, int x, int y) {
            super(w, h);
            offsetX = x;
            offsetY = y;
        }

        public GluCanvasOverlayGroup$LayoutParams(Context _context, AttributeSet _attrs) {
            super(_context, _attrs);
            this.offsetX = 0;
            this.offsetY = 0;
        }

        public GluCanvasOverlayGroup$LayoutParams(ViewGroup.LayoutParams src) {
            super(src);
        }
    }
