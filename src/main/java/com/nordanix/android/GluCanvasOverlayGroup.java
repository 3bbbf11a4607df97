package com.nordanix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.android.bugvillage.R;

import java.util.Vector;

// If you ever need to add more AdViewSlots, they must be added in their proper order to the views vector in this class.
/**
 * The View system includes tools and machinery for allowing the main canvas View to be combined programmatically with
 * other Views. This class, GluCanvasOverlayGroup, has been configured so that you can specify relative ordering
 * of different Views and assign each a specific bounds.
 */
public class GluCanvasOverlayGroup extends ViewGroup {
    /**
     * The single instance, set by the constructor.
     */
    public static GluCanvasOverlayGroup instance = null;

    /**
     * A vector of AdViewSlot objects (views with bounds and visibility)
     */
    public Vector views = new Vector();

    /**
     * @param context context
     */
    public GluCanvasOverlayGroup(Context context) {
        super(context);
        GluUtil.prepareRootView(this);
        instance = this;
    }

    /**
     * True while a layout update is queued on the handler.
     */
    private boolean updatePending = false;

    /**
     * Handler that processes the view change messages of this group.
     */
    private Handler handler = new OverlayHandler(this);

    /**
     * @param what what
     */
    private void postViewChange(int what) {
        handler.sendEmptyMessage(0x100 | what);
    }

    /**
     * Asynchronously request an update (to view bounds)
     */
    private void scheduleUpdate() {
        if(!updatePending) {
            updatePending = true;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * @param x x
     * @param y y
     * @return a view index that contains the given point
     */
    public int hitTest(int x, int y) {
        for(int i = 0; i < views.size(); ++i) {
            // at this time, only views that are likely to be modal can stop touches
            if((i == 4) || (i == 1) || (i == 3) || (i == 10) || (i == 11)) {
                if(GluUtil.containsPoint(((AdViewSlot)views.elementAt(i)).bounds, x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Initialize all of the views that will live in this group.
     */
    public void initViews() {
        int i;
        AdViewSlot slot;

        DebugLog.logWarning("initting GCOG");

        for(i = 0; i < 13; ++i) {
            DebugLog.logWarning("view " + i);
            switch(i) {
            case 0:
                views.add(new AdViewSlot(new TimedPromptView(GameLet.instance), i));
                break;
            case 1:
                views.add(new AdViewSlot(AdHelper.getAdView(), i));
                break;
            case 2:
                slot = new AdViewSlot(new FillView(GameLet.instance), i);
                slot.bounds.right = GluUtil.getScreenWidth();
                slot.bounds.bottom = GluUtil.getScreenHeight();
                views.add(slot);
                break;
            case 3:
                views.add(new AdViewSlot(AdHelper.getOverlayView(), i));
                break;
            case 4:
                slot = new AdViewSlot(new OverlayButton(GameLet.instance, GluUtil.getStringResource(R.string.IDS_CLOSE), i), i);
                int width = GluUtil.scaleTo320(100);
                int height = GluUtil.scaleTo320(60);
                slot.bounds.right = GluUtil.getScreenWidth() - 1;
                slot.bounds.bottom = GluUtil.getScreenHeight() - 1;
                slot.bounds.left = GluUtil.getScreenWidth() - width;
                slot.bounds.top = GluUtil.getScreenHeight() - height;
                views.add(slot);
                break;
            case 5:
                slot = new AdViewSlot(new GluWebView(GameLet.instance, null), i);
                slot.bounds.left = 0;
                slot.bounds.top = GluUtil.getScreenHeight() * 1 / 3;
                slot.bounds.right = GluUtil.getScreenWidth();
                slot.bounds.bottom = GluUtil.getScreenHeight();
                views.add(slot);
                break;
            case 6:
                views.add(new AdViewSlot(new PlaceholderView(GameLet.instance), i));
                break;
            case 7:
                slot = new AdViewSlot(new NonmodalAlertView(GameLet.instance), i);
                slot.bounds.left = (GluUtil.getScreenWidth() - NonmodalAlertView.getScreenWidth()) >> 1;
                slot.bounds.right = slot.bounds.left + NonmodalAlertView.getScreenWidth();
                slot.bounds.top = 0;
                slot.bounds.bottom = NonmodalAlertView.getAlertSize();
                slot.visible = NonmodalAlertView.hasPending();
                views.add(slot);
                break;
            case 8:
                slot = new AdViewSlot(new DevBuildBannerView(GameLet.instance), i);
                slot.bounds.left = DevBuildBannerView.getOffsetX();
                slot.bounds.right = slot.bounds.left + DevBuildBannerView.getBannerWidth();
                slot.bounds.top = DevBuildBannerView.getBannerY();
                slot.bounds.bottom = slot.bounds.top + DevBuildBannerView.getBannerHeight();
                slot.visible = false;
                views.add(slot);
                break;
            case 9:
                slot = new AdViewSlot(new DebugConsoleView(GameLet.instance), i);
                slot.bounds.left = DebugConsoleView.panelX();
                slot.bounds.right = slot.bounds.left + DebugConsoleView.panelWidth();
                slot.bounds.top = DebugConsoleView.panelY();
                slot.bounds.bottom = slot.bounds.top + DebugConsoleView.panelHeight();
                views.add(slot);
                break;
            case 10:
            case 11:
                boolean top = (i == 10);
                NavButtonView navButton = new NavButtonView(GameLet.instance, top);
                slot = new AdViewSlot(navButton, i);
                slot.bounds.left = 0;
                slot.bounds.bottom = GluUtil.getScreenHeight() - (top ? 0 : navButton.getButtonHeight());
                slot.bounds.right = slot.bounds.left + navButton.getButtonWidth();
                slot.bounds.top = slot.bounds.bottom - navButton.getButtonHeight();
                slot.visible = false;
                views.add(slot);
                break;
            case 12:
                CursorView cursorView = new CursorView(GameLet.instance);
                slot = new AdViewSlot(cursorView, i);
                slot.bounds.left = CursorView.instance.getLeft();
                slot.bounds.top = CursorView.instance.getTop();
                slot.bounds.right = CursorView.instance.getRight();
                slot.bounds.bottom = CursorView.instance.getBottom();
                slot.visible = false;
                views.add(slot);
                break;
            default:
                DebugLog.logWarning("View " + i + " not configured for adding to the GluCanvasOverlayGroup view vector. Expect a crash to happen eventually.");
                continue;
            }

            AdViewSlot lastSlot = ((AdViewSlot)views.elementAt(views.size() - 1));
            addView(lastSlot.view, i);
        }
    }

    /**
     * Sends the notice that we want certain views to get out of the user's way.
     * @param sourceView view
     */
    public void dismissOverlays(int sourceView) {
        if (sourceView == 4) {
            setViewVisible(2, false);
            setViewVisible(4, false);
            setViewVisible(3, false);
            AdHelper.setAdLayer(1);
        }
    }

    /**
     * A wrapper around setViewBounds to compute offsets automatically.
     *
     * @param vid vid
     * @param newLeft newLeft
     * @param newTop newTop
     */
    public void moveView(int vid, int newLeft, int newTop) {
        AdViewSlot slot = (AdViewSlot)views.elementAt(vid);
        if (vid != 1 || !DebugLog.handler.isReady()) {
            if (vid != 3) {
                setViewBounds(vid, newLeft, newTop, newLeft + (slot.bounds.right - slot.bounds.left), newTop + (slot.bounds.bottom - slot.bounds.top));
            }
        }
    }

    /**
     * @param vid vid
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     */
    public void setViewBounds(int vid, int left, int top, int right, int bottom) {
        AdViewSlot slot = ((AdViewSlot)views.elementAt(vid));
        if(slot.setBounds(left, top, right, bottom)) {
            scheduleUpdate();
        }
    }

    /**
     * @param vid vid
     * @param view view
     */
    public void replaceView(int vid, View view) {
        AdViewSlot slot = ((AdViewSlot)views.elementAt(vid));
        boolean changed = (slot.view != view);
        slot.view = view;

        if(changed) {
            postViewChange(vid);
        }
        else {
            DebugLog.logWarning("changeTrueView called without any changes.");
        }
    }

    /**
     * @param vid vid
     * @param visible visible
     */
    public void setViewVisible(int vid, boolean visible) {
        AdViewSlot slot = ((AdViewSlot)views.elementAt(vid));
        if(slot.setVisible(visible)) {
            scheduleUpdate();
        }
    }

    /**
     * Passes a key event to the web view while it is visible.
     * @param key key code
     * @param event KeyEvent
     * @return If the event is consumed
     */
    public boolean dispatchKeyEvent(int key, KeyEvent event) {
        int webV = 5; // web view index

        boolean consumedEvent = false;

        if (isViewVisible(3)) {
            consumedEvent = true;
        }
        else if (isViewVisible(webV)) {
            consumedEvent = true;
            View webView = ((AdViewSlot)views.elementAt(webV)).view;
            webView.dispatchKeyEvent(event);
        }

        return consumedEvent;
    }

    /**
     * Sends a synthetic down or up touch to a view, in the view's own coordinates.
     * @param vid view index, or -1 for none
     * @param down true for a down event, false for an up event
     * @param x x
     * @param y y
     * @return If the event is consumed
     */
    public boolean dispatchTouch(int vid, boolean down, int x, int y) {
        boolean result = false;
        MotionEvent event;

        if(vid != -1) {
            AdViewSlot slot = (AdViewSlot)views.elementAt(vid);
            event = GluUtil.obtainMotionEvent(down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x - slot.bounds.left, y - slot.bounds.top);
            if(((AdViewSlot)views.elementAt(vid)).dispatchTouch(event)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts a refresh request to the handler.
     */
    public void postRefresh() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Positions a nav button view from the anchor and gravity bits packed in gravityParams.
     * @param vid view index
     * @param gravityParams packed anchor and gravity
     */
    public void layoutByGravity(int vid, int gravityParams) {
        NavButtonView navButton = null;
        Rect targetBounds = null;

        int xAnchor = GluUtil.extractBits14(gravityParams);
        int yAnchor = GluUtil.getLow14(gravityParams);
        int gravity = GluUtil.getTopNibble(gravityParams);

        navButton = (NavButtonView)(((AdViewSlot)views.elementAt(vid)).view);
        targetBounds = ((AdViewSlot)views.elementAt(vid)).bounds;

        int width = navButton.getButtonWidth();
        int height = navButton.getButtonHeight();

        if((gravity & 4) != 0) {
            yAnchor -= (height >> 1);
        }
        else if((gravity & 8) != 0) {
            yAnchor -= height;
        }

        if((gravity & 1) != 0) {
            xAnchor -= (width >> 1);
        }
        else if((gravity & 2) != 0) {
            xAnchor -= width;
        }

        targetBounds.left = xAnchor;
        targetBounds.right = xAnchor + width;
        targetBounds.top = yAnchor;
        targetBounds.bottom = yAnchor + height;
    }

    /**
     * @param vid vid
     * @param width width
     * @param height height
     */
    public void setViewSize(int vid, int width, int height) {
        if(vid == 3) {
            setViewBounds(vid, (GluUtil.getScreenWidth() - width) >> 1,
                    (GluUtil.getScreenHeight() - height) >> 1,
                    ((GluUtil.getScreenWidth() - width) >> 1) + width,
                    ((GluUtil.getScreenHeight() - height) >> 1) + height);
        }
        else {
            AdViewSlot vad = (AdViewSlot)views.elementAt(vid);
            // this line makes sure the top-left corner stays put
            setViewBounds(vid, vad.bounds.left, vad.bounds.top, vad.bounds.left + width, vad.bounds.top + height);
        }
    }

    /**
     * @param vid vid
     * @return If the view with the given ID is visible.
     */
    public boolean isViewVisible(int vid) {
        return (((AdViewSlot)(views.elementAt(vid))).visible);

    }

    /**
     * Used to allow for key checks and to dismiss ads.
     * @param key key
     * @param event KeyEvent
     * @return A boolean of whether the key presses are being consumed or not.
     */
    public boolean handleKeyEvent(int key, KeyEvent event) {
        boolean consumedEvent = false;
        int webV = 5; // web view index

        if (isViewVisible(3)) {
            consumedEvent = true;
            if (key == KeyEvent.KEYCODE_BACK) {
                dismissOverlays(4);
            }
        }
        else if (isViewVisible(webV)) {
            consumedEvent = true;
            View webView = ((AdViewSlot)views.elementAt(webV)).view;
            webView.dispatchKeyEvent(event);
        }

        return consumedEvent;
    }

    /**
     * Posts a layout request to the handler.
     */
    public void postLayout() {
        handler.sendEmptyMessage(3);
    }

    /**
     * Only this group's own layout params are accepted.
     */
    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Exact canvas size and 0,0 offset.
     */
    @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), 0, 0);
    }

    /**
     * Wraps the given params in this group's own type.
     */
    @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p){
        return new LayoutParams(p);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        AdViewSlot slot = null;
        View view = null;
        int size = views.size();
        Rect bounds = null;

        for(int i = 0; i < size; ++i) {
            slot = (AdViewSlot)views.elementAt(i);
            view = slot.view;

            view.setVisibility(slot.visible ? View.VISIBLE : View.INVISIBLE);
            bounds = slot.bounds;

            view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        updatePending = false;
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        int width = GluUtil.getScreenWidth();
        int height = GluUtil.getScreenHeight();

        measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int size = views.size();

        // iterate opposite the drawing order
        for(int i = size - 1; i >= 0; --i) {
            if(((AdViewSlot)views.elementAt(i)).dispatchTouch(event)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Layout parameters for the children of GluCanvasOverlayGroup, carrying an x/y offset.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int offsetX;
        public int offsetY;

        public LayoutParams(int w, int h, int x, int y) {
            super(w, h);
            offsetX = x;
            offsetY = y;
        }

        public LayoutParams(Context _context, AttributeSet _attrs) {
            super(_context, _attrs);
            this.offsetX = 0;
            this.offsetY = 0;
        }

        public LayoutParams(ViewGroup.LayoutParams src) {
            super(src);
        }
    }
}
