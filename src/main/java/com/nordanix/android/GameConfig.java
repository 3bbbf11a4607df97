/*
 * Builds, draws and routes touches for a settings panel made of stacked widget rows. Widgets are
 * added by label through the add methods, each placed at firstRowY plus its index times
 * rowSpacing. A label that already exists returns the existing index instead of adding a row. The
 * constructor must run first: it publishes itself as instance, scales the sizes, computes the
 * layout and builds the paints. draw and handleInput both treat an enabled widget as an open
 * overlay that is drawn last and receives all input. Packed int codes carry a widget index in the
 * low byte and a sub-value in the high byte.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.nordanix.android.bugvillage.R;

import java.util.Vector;

public class GameConfig
{
	public static RectF tempRect=new RectF();
	/**
	 * These defaults are overwritten by reloadDimensions, which the constructor calls before any
	 * layout value is derived.
	 */
	public static int gapTiny=5;
	public static int gapSmall=9;
	public static int gapMedium=18;
	public static int cornerRadius=18;
	public static int textSize=18;
	
	public static int rowHeight=50;
	public static int maxPanelHeight=100;
	public static int iconSize=14;
	public static int paddingSmall=6;
	public static int paddingLarge=6;
	public static int checkboxSize=9;
	public static int sliderTrackSize=9;
	public static int spacingLarge=20;
	public static int strokeWidth=4;
	public static int dividerWidth=2;

	
	public static final int[] colorsPrimary={0xFF787878,0xFF989898,0xFFA0A0A0,0xFFB8B8B8};
	public static final int[] colorsSecondary={0xFFEFEFEF,0xFFDFDFDF,0xFFDFDFDF,0xFFEFEFEF};
	public static final int[] colorsTertiary={0xFFEFEF8F,0xFFDFDF6F,0xFFDFDF6F,0xFFEFEF8F};

	/**
	 * Set by the public constructor, so the most recently built panel is the one reachable here.
	 */
	public static GameConfig instance = null;
	
	public Paint textPaint = null;
	public Paint centeredTextPaint = null;
	public Paint linePaint = null;
	public Paint strokePaint = null;
	
	public int panelLeft = 1;
	public int panelWidth = 1;
	public int panelTop = 1;
	public int rowSpacing = 1;
	public int firstRowY = 1;
	
	/**
	 * Ordered rows; an element's position is both its row on screen and the index handed back to
	 * callers.
	 */
	private Vector widgets = new Vector();
	
	public String title = null;

	/**
	 * Row that received ACTION_DOWN and keeps receiving events until ACTION_UP; -1 when no row
	 * holds the touch.
	 */
	public int activeWidgetIndex = -1;
	
	private GameConfig() {};
	public GameConfig(int inPanelWidth, int inPanelTop)
	{
	    instance = this;
		panelWidth=inPanelWidth;
		// Must come before the lines below, which read textSize, gapSmall and rowHeight after
		// scaling.
		reloadDimensions();
		// Centres the panel horizontally; e.g. a 320-wide screen and a 280-wide panel give
		// (320-280)>>1 = 20.
		panelLeft = (GluUtil.getScreenWidth() - panelWidth) >> 1;
		panelTop=inPanelTop;
		// The first row sits below the title line plus a small gap.
		firstRowY=panelTop+textSize+gapSmall;
		rowSpacing=rowHeight;

		textPaint=new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFF000000);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setFakeBoldText(true);
		// The copy keeps antialiasing, size, colour and bold, and changes only the alignment.
		centeredTextPaint = new Paint(textPaint);
		centeredTextPaint.setTextAlign(Paint.Align.CENTER);
		
		linePaint=new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xFF000000);
		linePaint.setStrokeWidth(1.5f);
		
		strokePaint=new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(0xFF000000);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);

        title = GluUtil.getStringResource(R.string.IDS_GNS_SETTINGS);
	}
	
	/**
	 * Linear search by exact label equality; returns the first match or -1.
	 */
	private int indexOfWidget(String label)
	{
		for(int wI=0; wI<widgets.size(); ++wI)
		{
			if(((Widget)widgets.elementAt(wI)).getLabel().equals(label))
				return wI;
		}
		
		return -1;
	}
	
	/**
	 * A value of -1 resets the last pressed button's state to 0; any other value leaves it. Both
	 * paths clear lastPressed and then notify GameLet.
	 */
	public static void buttonPromptCallback(int button)
	{
		DebugLog.logWarning("buttonPromptCallback: " + button);
		
		if(button == -1)
		{
			PromptButton.lastPressed.setState(0);
		}
		PromptButton.lastPressed = null;
		
		GameLet.instance.postDismissDialog();
	}
	
	/**
	 * A repeated label returns the first index even when that row is a different widget type, and
	 * the new row is not created.
	 */
	public int addButton(String label)
	{
		int index = indexOfWidget(label);
		if(index==-1)
		{
			index = widgets.size();
			widgets.addElement(new PromptButton(label, firstRowY + index*rowSpacing, index));
		}
		return index;
	}

	public int addOption(String label, int initialValue)
	{
		int index = indexOfWidget(label);
		if(index==-1)
		{
			index = widgets.size();			
			widgets.addElement(new SliderWidget(label, firstRowY + index*rowSpacing, initialValue, index));
		}
		return index;
	}
	
	public int addToggle(String label, boolean initialValue)
	{
		int index = indexOfWidget(label);
		if(index==-1)
		{
			index = widgets.size();
			widgets.addElement(new ToggleSwitch(label, firstRowY + index*rowSpacing, initialValue, index));
		}
		return index;
	}

	/**
	 * Recomputes every static size through GluUtil.scaleTo320. The statics are shared, so this
	 * affects every panel, while rows already added keep the positions computed earlier.
	 */
	public void reloadDimensions()
	{
		gapTiny=GluUtil.scaleTo320(5);
		gapSmall=GluUtil.scaleTo320(9);
		gapMedium=GluUtil.scaleTo320(18);
		cornerRadius=GluUtil.scaleTo320(6);
		textSize=GluUtil.scaleTo320(15);
		rowHeight=GluUtil.scaleTo320(50);
		maxPanelHeight=GluUtil.scaleTo320(140);
		iconSize=GluUtil.scaleTo320(14);
		paddingSmall=GluUtil.scaleTo320(6);
		paddingLarge=GluUtil.scaleTo320(20);
		checkboxSize=GluUtil.scaleTo320(13);
		sliderTrackSize=GluUtil.scaleTo320(10);
		spacingLarge=GluUtil.scaleTo320(16);
		strokeWidth=GluUtil.scaleTo320(2);		
		dividerWidth=GluUtil.scaleTo320(2);
	}

	/**
	 * Pushes the width into every widget and has each one update so its layout follows; panelLeft
	 * is not recomputed here.
	 */
	public void setPanelWidth(int newPanelWidth)
	{
		panelWidth=newPanelWidth;
		
		for(int wI=0; wI<widgets.size(); ++wI)
		{
			((Widget)widgets.elementAt(wI)).setWidth(newPanelWidth);
			((Widget)widgets.elementAt(wI)).update();
		}
	}
	
	public void setWidgetText(int typeIndex, String text)
	{
		// The high byte selects the text type and the low byte the row; e.g. 0x0302 sets the
		// confirm label of row 2. The row must be a PromptButton or the cast fails. Types other
		// than 1 to 5 are ignored.
		int textType = (typeIndex & 0xFF00)>>8;
		PromptButton b = (PromptButton)widgets.elementAt(typeIndex&0x00FF);
        if(textType == 1)
        {
        	// prompt title
        	b.promptTitle = text;
        }
        else if(textType == 2)
        {
        	// message
        	b.promptMessage = text;
        }
        else if(textType == 3)
        {
        	// Yes button
        	b.confirmLabel = text;
        }
        else if(textType == 4)
        {
        	// No button
        	b.cancelLabel = text;
        }
        else if(textType == 5)
        {
        	// after text
        	DebugLog.logWarning("GNS Warning: After text not implemented yet. (but not critical) Text is: " + text);
        }
	}
	
	/**
	 * Nothing at all is drawn while the panel has no rows.
	 */
	public void draw(Canvas g)
	{
		if(!hasWidgets())
			return;
		
		int top = panelTop;
	
		top += gapSmall;
		GameView.instance.webView.drawShadowedText(g,title,top);
		
		top += textSize;
		// The background runs from gapSmall to panelWidth, one rowSpacing tall per row.
		g.drawRoundRect(new RectF(gapSmall, top, panelWidth, top + widgets.size()*rowSpacing),
					cornerRadius, cornerRadius, GameView.instance.webView.backgroundPaint);

		// draw dividers
		for (int wI=1; wI<widgets.size(); ++wI)
			g.drawLine(gapSmall, top + wI*rowSpacing, panelWidth, top + wI*rowSpacing, linePaint);
		
		// The enabled row is held back and drawn after all the others, so it overlaps its
		// neighbours.
		int entry = -1;
		// draw
		for (int wI=0; wI<widgets.size(); ++wI)
		{
			if(((Widget)widgets.elementAt(wI)).enabled)
				entry=wI;
			else
				((Widget)widgets.elementAt(wI)).draw(g);
		}
		
		// draw the dropdown on top of the rest
		if(entry!=-1)
			((Widget)widgets.elementAt(entry)).draw(g);
	}
	
	/**
	 * Returns whether a widget consumed the event.
	 */
	public boolean handleInput(int action, int x, int y)
	{
		if(!hasWidgets()) return false;
		
		int activeWidget = -1;
		
		// The first enabled widget takes every event and hit testing is skipped.
		for (int wI=0; wI<widgets.size(); ++wI)
		{
			if(((Widget)widgets.elementAt(wI)).enabled)
			{
				activeWidget=wI;
				break;
			}
		}
		
		if(activeWidget!=-1) // active dropdown, give it the input focus
			return ((Widget)widgets.elementAt(activeWidget)).handleTouch(action, x, y);
			
		// The row band starts at firstRowY, where the rows are drawn; e.g. panelTop 20, textSize 15,
		// gapSmall 9, rowSpacing 50 and three rows give 44 up to 194.
		int rowsTop = firstRowY;
		int rowsBottom = rowsTop + widgets.size()*rowSpacing;

		// A drag stays with the row that got ACTION_DOWN, even outside it. ACTION_UP or
		// ACTION_CANCEL is delivered first, then the capture is released.
		if(activeWidgetIndex != -1)
		{
			boolean result = ((Widget)widgets.elementAt(activeWidgetIndex)).handleTouch(action, x, y);
			if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				activeWidgetIndex = -1;
			return result;
		}
		
		if(action == MotionEvent.ACTION_DOWN)
		{
			if(y >= rowsTop && y < rowsBottom)
			{
				if(x >= panelLeft && x < (panelLeft + panelWidth))
				{
					// E.g. y=110 with a band start of 44 and rowSpacing 50 gives row (110-44)/50 =
					// 1.
					int touchItem = (y - rowsTop) / rowSpacing;
					
					if(touchItem >= 0 && touchItem < widgets.size())
					{
						boolean result = ((Widget)widgets.elementAt(touchItem)).handleTouch(action, x, y);
						activeWidgetIndex = touchItem;
						return result;
					}
				}
			}
		}
		
		return false;
	}

	public int addSelector(String label)
	{
		int index = indexOfWidget(label);
		if (index==-1)
		{
			index = widgets.size();
			widgets.addElement(new ScrollList(label, firstRowY + index*rowSpacing, index));
		}
		return index;
	}
	
	/**
	 * The high byte is the option id and the low byte the row index. An out-of-range index only
	 * logs, but the row must be a ScrollList.
	 */
	public void setSelectorDefaultOption(int postcode)
	{
		int option = (0xff00 & postcode) >> 8;
		int index = 0xff & postcode;
			
		if(index<0||index>=widgets.size())
			DebugLog.logWarning("setSelectorDefaultOption("+postcode+") widgetId invalid: "+index);
		else
			((ScrollList)widgets.elementAt(index)).selectById(option);
	}
	
	/**
	 * Uses the same packing as setSelectorDefaultOption; an invalid row index is logged and the
	 * option is dropped.
	 */
	public void addSelectorOption(int postcode, String text)
	{
		int option = (0xff00 & postcode) >> 8;
		int index = 0xff & postcode;
		if(index<0 || index>=widgets.size())
			DebugLog.logWarning("addSelectorOption("+postcode+", " + text + ") widgetId invalid: "+index);
		else {
			((ScrollList)widgets.elementAt(index)).addItem(option, text);
		}
	}

	public boolean hasWidgets()
	{
		return widgets.size()>0?true:false;
	}

	/**
	 * Adds the title, a gapSmall above and below, and the rows; e.g. 15 + 18 + 3*50 = 183. Returns
	 * 0 when there are no rows.
	 */
	public int getPanelHeight()
	{
		return hasWidgets() ? textSize + (gapSmall << 1) + widgets.size()*rowSpacing : 0;
	}
}
