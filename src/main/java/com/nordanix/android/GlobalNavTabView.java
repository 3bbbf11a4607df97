/*
 * Draws a footer row of equal-width tabs, one for each enabled entry of the model's icon and label
 * arrays, and turns a press and release on the same tab into a tab selection. setEnabledTabs must
 * run first, since drawing and touch handling only log a warning until enabledIndices exists.
 * selectedTab and pressedTab count positions among the enabled tabs, and enabledIndices maps each
 * position back to the model's arrays.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class GlobalNavTabView extends View { 

    final GameView model;
    public boolean[] enabledTabs = null;
    public int[] enabledIndices = null;
    public int pressedTab = -1;
    public int selectedTab = 0;
    
    /**
     * Splits the width evenly between enabled tabs: with width 320 and four tabs, x = 100 gives
     * 100 * 4 / 320 = 1. Touches above or below the view give -1.
     */
    private int tabAtPoint(int x, int y) {
        if ((enabledIndices != null) && (y >= 0) && (y < getHeight())) {            
            return x * enabledIndices.length / getWidth();
        } return -1;
    }
    
    private int countEnabled() {
        if (enabledTabs != null) {
            int result = 0;
        // A null array counts as zero enabled tabs.
        for (int i = 0; i < enabledTabs.length; i++) if (enabledTabs[i]) result++;
                return result;
        } return 0;
    }

    public int getSelectedTab() {
        return selectedTab;
    }
    
    public void setSelectedTab(int index) {
        selectedTab = index;
    }
    
    public void setEnabledTabs(boolean[] enabledTabs) {        
        this.enabledTabs = enabledTabs;
        // For {true, false, true} this builds {0, 2}, so position 1 draws model entry 2.
        enabledIndices = new int[countEnabled()];
        int cnt = 0;
        for (int i = 0; i < this.enabledTabs.length; i++) if (this.enabledTabs[i]) enabledIndices[cnt++] = i;
    }
    
    private Paint linePaint = null;
    private Paint iconPaint = null;
    private Paint labelPaint = null;
    
    private LightingColorFilter selectedFilter = null;
    private LightingColorFilter hoverFilter = null;
    
    public GlobalNavTabView(GameView model) {
        super(GameLet.instance);
        this.model = model;
        
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(GluUtil.scaleTo320(2));
        linePaint.setColor(-4144960);

        iconPaint = new Paint();
        iconPaint.setFilterBitmap(true);
        iconPaint.setAntiAlias(true);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setFilterBitmap(true);
        labelPaint.setTextSize(GluUtil.scaleTo320(10));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // LightingColorFilter multiplies each channel by the first color and adds the second, so
        // this turns the selected icon solid white and the hover filter below turns it solid
        // black.
        selectedFilter = new LightingColorFilter(Color.BLACK, Color.WHITE);
        hoverFilter = new LightingColorFilter(Color.BLACK, Color.BLACK);

    }
    
    @Override
    public void onDraw(Canvas c) {
        if (enabledIndices == null) {
            DebugLog.logWarning("GlobalNavTabView warning: Attempted to draw before tabs determined.");
        } else {               
            for (int i = 0; i < enabledIndices.length; i++) {
                // The selected colors win over the pressed ones, so pressing the current tab does
                // not change its look.
                GluUtil.drawGradientRect(c, i == selectedTab ? GameView.tabColorsSelected : (i == pressedTab ? GameView.tabColorsPressed : GameView.tabColorsPlain), true, (getWidth() * i) / enabledIndices.length, 0, (getWidth() * (i + 1)) / enabledIndices.length, getHeight());
            }
            // Dividers go only between tabs, starting at the second slot, and run from the top
            // down to the footer height.
            for (int i = 1; i < enabledIndices.length; i++) c.drawLine((getWidth() * i) / enabledIndices.length, 0, (getWidth() * i) / enabledIndices.length, GameView.footerHeight, linePaint);
            c.drawLine(0, 0, getWidth(), 0, linePaint);
            for (int i = 0; i < enabledIndices.length; i++) {
                LightingColorFilter cf = i == selectedTab ? selectedFilter : (i == pressedTab) ? hoverFilter : null;
                Drawable currIcon = model.tabIcons[enabledIndices[i]];
                int height = GluUtil.scaleTo320(25);
                // Keeps the icon's aspect ratio at a height of 25 before scaling: a 50 by 25 icon
                // is 50 wide.
                int width = GluUtil.scaleTo320((currIcon.getIntrinsicWidth() * 25) / currIcon.getIntrinsicHeight());
                // Left edge of the slot plus half the slot width, minus half the icon width,
                // centers the icon in its slot.
                int x = (getWidth() * i) / enabledIndices.length + ((getWidth() / enabledIndices.length) >> 1) - (width >> 1);
                // The icon's bottom sits at two thirds of the view height, leaving the lower part
                // for the label.
                int y = (getHeight() * 2) / 3 - height;
                currIcon.setBounds(x, y, x + width - 1, y + height - 1);
                currIcon.setColorFilter(cf);
                currIcon.draw(c);
                c.drawText(model.tabLabels[enabledIndices[i]], x + (width >> 1), (getHeight() * 15) / 16, labelPaint);
            }
            // Asks for another draw, so the view redraws after every frame.
            invalidate();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (enabledIndices == null) {
            DebugLog.logWarning("GlobalNavTabView warning: Attempted to determine touch before tabs determined.");
            return false;
        } else {
            int tab = tabAtPoint((int)evt.getX(), (int)evt.getY());
            switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press that lands inside a tab slot is recorded; other actions such as
                // moves are ignored.
                if ((tab >= 0) && (tab < enabledIndices.length)) pressedTab = tab;
                break;
            case MotionEvent.ACTION_UP: 
                // Selects only when the release falls on the tab that was pressed, so sliding off
                // a tab cancels it.
                if (pressedTab == tab) GameView.instance.selectTab(pressedTab); 
                pressedTab = -1;
                break;
            }
        }        
        // Returning true keeps this view receiving the rest of the gesture after the down event.
        return true;
    }
    
}
