/*
 * Drop-down list widget. When closed, it shows its label and the selected item's text in the right
 * half of the row; a tap (a down then an up inside the row) opens a viewport of up to five and a
 * half rows, centred on the row and kept inside the panel. While open, a drag of gapSmall or more
 * scrolls the viewport, and a still tap picks the row under the finger and sends that item's id as
 * an event. Items stay sorted by text, with their ids in a parallel vector at the same indices.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Vector;

public class ScrollList extends Widget
{
    /**
     * Kept in ascending String order by addItem; itemIds at the same index holds each item's id.
     */
    private Vector items    = new Vector();
    private Vector itemIds  = new Vector();
    /**
     * Index into items; draw and close read it without a range check, so it must lie within the
     * list.
     */
    private int selectedIndex = 0;
    private boolean open = false;
    private boolean scrollable = false;
    /**
     * Full list height in pixels, set by open for scrollable lists; scrollOffset is kept between 0
     * and contentHeight minus viewport height minus 1.
     */
    private int contentHeight = 1;
    private int scrollOffset  = 0;
    private Rect viewport     = new Rect();

    private int hoverIndex = -1;
    private boolean pressed = false;
    private boolean dragging = false;
    private int downX = -1;
    private int lastY = -1;

    // the row on screen, kept in step with the Widget bounds by update()
    private Rect bounds = new Rect();
    private boolean touchDown = false;
    // the list opened last
    static Widget activeControl = null;

    // aLeft carries the row's y and aTop its index (the widget id)
    public ScrollList(final String label, final int top, final int index)
    {
        super(GameConfig.instance.panelWidth, GameConfig.rowHeight, top, index);
        setLabel(label);
        update();
    }

    @Override
    public void update()
    {
        bounds.set(left, top, right, bottom);
    }

    // the box in the right half of the row that holds the selected value
    private void drawBackground(final Canvas g)
    {
        GluUtil.drawGradientRect(g, GameConfig.colorsSecondary, true, bounds.centerX(), bounds.top + GameConfig.gapTiny,
                                 bounds.right - GameConfig.gapTiny, bounds.bottom - GameConfig.gapTiny);
    }

    // the label at the left, the selected value centred in the right half
    private void drawLabel(final Canvas g, final String value)
    {
        drawLabel(g);
        Paint paint = GameConfig.instance.centeredTextPaint;
        g.drawText(value, (bounds.centerX() + bounds.right) >> 1, bounds.centerY() + (paint.getTextSize() / 2.0f), paint);
    }

    private void close(final boolean commitSelection)
    {
        open = false;
        if(commitSelection)
        {
            sendEvent((Integer) itemIds.elementAt(selectedIndex));
        }
        // enabled mirrors open: open() sets it true and close() sets it false.
        enabled = false;
    }

    private void open()
    {
        open = true;

        int   itemHeight     = (bounds.bottom - bounds.top);
        int   maxHeight = itemHeight * items.size();
        // room for five and a half rows
        int   desiredHeight = itemHeight * 55 / 10;

        int   maxViewHeight  = Math.min(maxHeight, desiredHeight);

        int   topLimit  = 0  + GameConfig.instance.panelTop;
        int   bottomLimit  = topLimit + GameConfig.instance.getPanelHeight();
        int   cy             = bounds.top + ((bounds.bottom - bounds.top) >> 1);

        // Example: a row from 300 to 340 (cy 320) with a 220 px view gives 210 to 430, which is
        // then shifted to fit the panel. Only one edge is corrected, so a view taller than the
        // panel can still overflow the other edge.
        viewport.top    = cy - (maxViewHeight >> 1);
        viewport.bottom = viewport.top + maxViewHeight;
        viewport.left   = bounds.left;
        viewport.right  = bounds.right;

        if (viewport.top < topLimit)
        {
            viewport.top    = topLimit;
            viewport.bottom = viewport.top + maxViewHeight;
        }
        else if (viewport.bottom > bottomLimit)
        {
            viewport.bottom = bottomLimit;
            viewport.top    = viewport.bottom - maxViewHeight;
        }

        // Only lists of more than five items scroll. Past index 4, the selected row is brought to
        // the fifth visible slot: index 9 with 40 px rows scrolls 40 * 5 = 200 px, capped at the
        // last valid offset.
        scrollable = items.size() > 5;
        if (scrollable)
        {
            contentHeight = (bounds.bottom - bounds.top) * items.size();
            if (selectedIndex > 4)
            {
                scrollOffset = (bounds.bottom - bounds.top) * (selectedIndex - 4);
                if (scrollOffset >= (contentHeight - (viewport.bottom - viewport.top)))
                {
                    scrollOffset = (contentHeight - (viewport.bottom - viewport.top)) - 1;
                }
            }
            else
            {
                scrollOffset = 0;
            }
        }
        hoverIndex = -1;

        pressed   = false;
        dragging  = false;

        enabled = true;
    }

    private void scrollBy(int y)
    {
        if (scrollable)
        {
            // Content moves opposite to the finger: dragging up by 15 px raises scrollOffset by
            // 15. lastY advances on each call, so each move adds only the new distance.
            scrollOffset += (lastY - y);
            lastY = y;
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }
            else if (scrollOffset >= (contentHeight - (viewport.bottom - viewport.top)))
            {
                scrollOffset = (contentHeight - (viewport.bottom - viewport.top)) - 1;
            }
        }
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public void addItem(int itemId, String item)
    {
        // Scans in sorted order. An equal text returns without adding anything, even when the id
        // is new; otherwise the item is inserted before the first larger text, or appended at the
        // end.
        for(int ii = 0; ii < items.size(); ii++)
        {
            if(((String) items.elementAt(ii)).equals(item))
            {
                return;
            }
            if(((String) items.elementAt(ii)).compareTo(item) > 0)
            {
                items.insertElementAt(item, ii);
                itemIds.insertElementAt(new Integer(itemId), ii);
                return;
            }
        }
        items.addElement(item);
        itemIds.addElement(new Integer(itemId));
    }

    @Override
    public void draw(final Canvas g)
    {
        drawBackground(g);
        if(open)
        {
            g.save();
            g.clipRect(viewport);

            int   itemHeight = bounds.bottom - bounds.top;
            // Only rows that can appear are drawn: an offset of 200 with 40 px rows starts at
            // index 5 and stops at index 11 at most, and the clip hides the partial rows.
            int   startIndex = scrollOffset / itemHeight;
            int   endIndex   = Math.min(items.size()-1, startIndex + 6);

            int   startY     = viewport.top - scrollOffset;
            int   x          = viewport.left;
            int   w          = viewport.right - viewport.left;
            int   _h         = itemHeight;
            Paint paint      = GameConfig.instance.centeredTextPaint;

            for (int ii=startIndex; ii<=endIndex; ++ii)
            {
                int _y = startY + (ii * itemHeight);
                GluUtil.drawGradientRect(g, ((ii == hoverIndex) ? GameConfig.colorsTertiary : GameConfig.colorsSecondary),
                                         true, x, _y, x + w, _y + _h);
                g.drawText((String)items.elementAt(ii), x + (w>>1), _y + (_h>>1) + (paint.getTextSize()/2.0f), paint);
            }
            g.restore();

            // The outline is drawn after restore so the clip does not cut it, and it extends the
            // viewport by half the corner radius on every side.
            GameConfig.tempRect.top    = viewport.top    - (GameConfig.cornerRadius / 2.0f);
            GameConfig.tempRect.left   = viewport.left   - (GameConfig.cornerRadius / 2.0f);
            GameConfig.tempRect.bottom = viewport.bottom + (GameConfig.cornerRadius / 2.0f);
            GameConfig.tempRect.right  = viewport.right  + (GameConfig.cornerRadius / 2.0f);
            g.drawRoundRect(GameConfig.tempRect, GameConfig.cornerRadius, GameConfig.cornerRadius, GameConfig.instance.strokePaint);
        }
        else
        {
            drawLabel(g, (String)items.elementAt(selectedIndex));
        }
    }

    @Override
    public boolean handleTouch(final int event, final int x, final int y)
    {
        boolean handled = true;
        if(open)
        {
            boolean overList = GluUtil.containsPoint(viewport, x, y);
            int   overIndex  = -1;
            if (overList)
            {
                // Row under the touch is (y - viewport.top + scrollOffset) / row height, clamped
                // to the list. For example, 30 px below the top with offset 200 and 40 px rows
                // gives 230 / 40 = row 5.
                overIndex = (y-viewport.top)+scrollOffset;
                overIndex = overIndex / (bounds.bottom-bounds.top);
                if (overIndex < 0)
                {
                    overIndex = 0;
                }
                else if (overIndex >= items.size())
                {
                    overIndex = items.size()-1;
                }
            }

            if(event == MotionEvent.ACTION_DOWN)
            {
                // A press outside the open list closes it without sending an event.
                if(overList == false)
                {
                    close(false);
                }
                else
                {
                    pressed = true;
                    downX = x;
                    lastY = y;
                    hoverIndex = overIndex;
                }
            }
            else if(pressed && (event == MotionEvent.ACTION_MOVE))
            {
                if (dragging)
                {
                    scrollBy(y);
                }
                else if (Math.abs(y - lastY) >= GameConfig.gapSmall)
                {
                    dragging   = true;
                    hoverIndex = -1;
                    scrollBy(y);
                }
            }
            else if (pressed && (event == MotionEvent.ACTION_UP))
            {
                if (dragging)
                {
                    scrollBy(y);
                    dragging = false;
                }
                else if ((Math.abs(y - lastY) < GameConfig.gapSmall) &&
                         (Math.abs(x - downX) < GameConfig.gapSmall))
                {
                    setSelectedIndex(hoverIndex);
                    close(true);
                }
                pressed = false;
            }
        }
        else
        {
            // While closed, only a down inside the row arms touchDown, and only an up inside the
            // row with touchDown set opens the list. Moves while armed are claimed; any other
            // event counts as handled only while armed.
            boolean xOverObject = GluUtil.containsPoint(bounds, x, y);
            if((event == MotionEvent.ACTION_DOWN) && xOverObject)
            {
                this.touchDown = true;
            }
            else if(!((event == MotionEvent.ACTION_MOVE) && this.touchDown))
            {
                if(event == MotionEvent.ACTION_UP)
                {
                    if(xOverObject && this.touchDown)
                    {
                        activeControl = this;
                        open();
                    }
                    this.touchDown = false;
                }
                else
                {
                    handled = this.touchDown;
                }
            }
        }
        return handled;
    }
    /**
     * Selects the first item with the given id; an unknown id leaves the selection as it was.
     */
    public void selectById(final int itemId)
    {
        for(int ii = 0; ii < itemIds.size(); ii++)
        {
            if(((Integer) itemIds.elementAt(ii)).intValue() == itemId)
            {
                setSelectedIndex(ii);
                break;
            }
        }
    }
}
