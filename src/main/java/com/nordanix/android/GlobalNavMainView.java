/*
 * Shows a web view on most tabs but draws its own About page on tab 0: tiled background, shadowed
 * title, a rounded panel of centred wrapped text, and the GameConfig panel. The static sizes are
 * shared by all instances and rescaled whenever one is constructed. On SDK 9 and later the About
 * page scrolls by hand: drags move manualScrollOffset, computeVerticalScrollOffset passes it on as
 * scrollOffset, onDraw shifts the canvas by it, and the cached extent and content height bound the
 * drag.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.nordanix.android.bugvillage.R;

import java.util.Vector;

public class GlobalNavMainView extends BaseWebView
{
	public static int sidePadding;
	public static int innerPadding;
	public static int cornerRadius;
	public static int verticalMargin;
	public static int fontSize;
	
	public Paint textPaint = null;
	public Paint titlePaint = null;
	public Paint shadowPaint = null;
	
	public String pageText = null;
	/**
	 * Filled by setText with pageText wrapped to availableTextWidth; each line is drawn fontSize
	 * below the last.
	 */
	public Vector lines = new Vector();
	
	public Paint backgroundPaint = null;
	
	public String aboutLabel = null;
	
	public int scrollOffset = 0;
	private int visibleHeight = 1;
	private int contentHeight = 1;
	private int manualScrollOffset = 0;
	private int lastTouchY = 0;
	
	static
	{
		sidePadding = 9;
		innerPadding = 18;
		cornerRadius = 18;
		verticalMargin = 20;
		fontSize = 18;
	}
	
	public GlobalNavMainView()
	{
		super(GameLet.instance);
		DebugLog.logWarning("~~ GlobalNavMainView created");
		
		setId(1201);
		setWebViewClient(new GlobalNavWebViewClient(this));
		
		loadDimensions();
		
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(fontSize);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setColor(Color.BLACK);
		
		this.titlePaint = new Paint(this.textPaint);
		this.titlePaint.setColor(-13619152);
		this.titlePaint.setTextAlign(Paint.Align.LEFT);
		this.titlePaint.setFakeBoldText(true);
		
		this.shadowPaint = new Paint(this.titlePaint);
		this.shadowPaint.setColor(Color.WHITE);
		
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setColor(-1593835521);
		
		this.aboutLabel = GluUtil.getStringResource(R.string.IDS_GNS_ABOUT);
		
		// The new object is not kept here; later code reaches the panel only through
		// GameConfig.instance.
		new GameConfig(GameView.screenWidth - (sidePadding << 1), verticalMargin);
	}
	
	private void loadDimensions()
	{
		sidePadding = GluUtil.scaleTo320(9);
		innerPadding = GluUtil.scaleTo320(18);
		// cornerRadius and fontSize scale from 6 and 15, not the 18s of the static defaults.
		cornerRadius = GluUtil.scaleTo320(6);
		fontSize = GluUtil.scaleTo320(15);
		verticalMargin = GluUtil.scaleTo320(20);
	}
	
	private final int contentTextHeight()
	{
		return fontSize * this.lines.size();
	}
	
	private final int availableTextWidth()
	{
		// Screen width less two side and two inner paddings: 480 - 18 - 36 = 426 with paddings 9
		// and 18.
		return GameView.screenWidth - (sidePadding << 1) - (innerPadding << 1);
	}
	
	// Older web views do not report a usable scroll offset, so scrolling is tracked by hand on newer SDKs
	private boolean isManualScrollEnabled()
	{
		return GameLet.instance.sdkVersion >= 9;
	}
	
	@Override
	protected void onCloseRequested()
	{
		GameView.instance.closeMenu();
	}
	
	public void drawShadowedText(Canvas c, String txt, int y)
	{
		c.drawText(txt, sidePadding + GameConfig.gapTiny, y + (fontSize >> 1) + 1, this.shadowPaint);
		c.drawText(txt, sidePadding + GameConfig.gapTiny, y + (fontSize >> 1), this.titlePaint);
	}

	public void setText(String pageText)
	{
		this.pageText = pageText;
		this.lines = GluUtil.wrapText(pageText, availableTextWidth(), this.textPaint);
	}
	
	public int computeContentHeight()
	{
		// With paddings 9 and 18, margin 20, ten 15 px lines and a 100 px panel this is 18 + 36 +
		// 40 + 150 + 100 = 344, raised to the view height if that is larger; the result is cached
		// for the drag clamp.
		int computed =
			(sidePadding << 1) +
			(innerPadding << 1) +
			(verticalMargin << 1) +
			contentTextHeight() +
			GameConfig.instance.getPanelHeight();
		int max = Math.max(computed, this.getHeight());
		contentHeight = max;
		return max;
	}
	
	protected final boolean isAboutPageShown()
	{
		if(GameView.instance == null)
			return false;
		int state = GameView.instance.tabView.getSelectedTab();
		// Tab 0 is the About page; with no GameView it counts as not shown.
		return state == 0;
	}
	
	@Override
	protected int computeVerticalScrollExtent()
	{
		int ext = super.computeVerticalScrollExtent();
		this.visibleHeight = ext;
		return ext;
	}
	
	@Override
	protected int computeVerticalScrollOffset()
	{
		this.scrollOffset = super.computeVerticalScrollOffset();
		if(isManualScrollEnabled() && isAboutPageShown())
		{
			this.scrollOffset = this.manualScrollOffset;
		}
		return this.scrollOffset;
	}
	
	@Override
	protected int computeVerticalScrollRange()
	{
		int range = 0;
		// The custom range applies only when the About page shows and hasUpsell is set.
		if(isAboutPageShown() && GameLet.instance.hasUpsell)
			range = computeContentHeight();
		else
			range = super.computeVerticalScrollRange();
		
		return range;
	}
	
	@Override
	public void onDraw(Canvas c)
	{
		if(isAboutPageShown())
		{
			if(isManualScrollEnabled())
			{
				// Shifts content up by the offset; the opposite shift after drawing restores the
				// canvas.
				c.translate(0.0F, -this.scrollOffset);
			}
			
			GameConfig.instance.setPanelWidth(getWidth() - (sidePadding << 1));
			final int contentHeight = computeContentHeight();
			
			Drawable bg = GameView.instance.drawables[8];
			int y = GameConfig.instance.getPanelHeight() + verticalMargin;
			GluUtil.drawTiledArea(c, bg, 0, 0, getWidth(), computeContentHeight());
			
			y += innerPadding;
			
			drawShadowedText(c, this.aboutLabel, y);
			y += fontSize;
			
			c.drawRoundRect(
				new RectF(sidePadding, y, getWidth() - (sidePadding << 1), contentHeight - (sidePadding << 1)),
				cornerRadius, cornerRadius, this.backgroundPaint);
			
			int x = sidePadding;
			// x briefly holds sidePadding: y moves down by it plus the text ascent, which is
			// negative, to reach the first baseline.
			y += x - (int)this.textPaint.ascent();
			
			x = getWidth() >> 1;
			
			for(int i = 0; i < this.lines.size(); i++)
			{
				String s = (String)this.lines.elementAt(i);
				c.drawText(s, x, y + (i * fontSize), this.textPaint);
			}
			
			GameConfig.instance.draw(c);
			
			if(isManualScrollEnabled())
			{
				c.translate(0.0F, this.scrollOffset);
			}
			
			// Requests another draw each time, so the About page redraws continuously while shown.
			invalidate();
		}
		else
		{
			super.onDraw(c);
			drawProgress(c, false);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean consumed;
		if(isAboutPageShown())
		{
			// Touch y is shifted by the scroll offset into page coordinates; if the panel takes
			// the event nothing else sees it.
			if(GameConfig.instance.handleInput(event.getAction(), (int)event.getX(), (int)event.getY() + computeVerticalScrollOffset()))
			{
				return true;
			}
			else if(isManualScrollEnabled())
			{
				int action = event.getAction();
				int x = (int)event.getX();
				int y = (int)event.getY();
				
				if(action == MotionEvent.ACTION_DOWN)
				{
					this.lastTouchY = y;
				}
				else if(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				{
					// Drags scroll twice the finger distance, and dragging down lowers the offset:
					// a 10 px move down subtracts 20.
					final int deltaY = (y - this.lastTouchY) << 1;
					this.manualScrollOffset -= deltaY;
					this.lastTouchY = y;
					
					// With contentHeight 800 and visibleHeight 480 the offset stays within 0 to
					// 320.
					if(this.manualScrollOffset < 0)
						this.manualScrollOffset = 0;
					else if(this.manualScrollOffset > this.contentHeight - this.visibleHeight)
						this.manualScrollOffset = this.contentHeight - this.visibleHeight;
				}
			}
			
			consumed = super.onTouchEvent(event);
		}
		else
		{
			consumed = super.onTouchEvent(event);
		}
		
		return consumed;
	}
}
