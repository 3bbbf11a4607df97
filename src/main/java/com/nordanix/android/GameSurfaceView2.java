/*
 * An OpenGL game view that turns Android key and touch input into native GluJNI calls. Touches
 * from onTouchEvent, and from a Sony R800 touchpad through handleMotionEvent, go to
 * dispatchPointer. It clamps coordinates to the screen, drops small moves of pointer 0 and maps
 * platform pointer ids onto two native slots. Keys pass through a fixed chain of handlers before
 * keyPressed or keyReleased reaches native code. initialize must run first, because it sets the
 * static instance and starts the renderer, and focus or visibility changes call resetInput to
 * release held pointers.
 */
package com.nordanix.android;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GameSurfaceView2 extends ModifiedGLSurfaceView {
	
	/**
	 * Set by initialize, not by the constructor, and used by other classes to reach the live view.
	 */
	public static GameSurfaceView2 instance = null;
	
	public static int frameState = 1;
 
	public static int renderQuality = 1;
	/**
	 * Distance below which moves of pointer 0 are dropped. It stays -1 until the first
	 * dispatchPointer call computes it with GluUtil.scaleTo320(10).
	 */
	private static int jitterSlop = -1;
	
	public GameRenderer2 renderer = null;
	
	/**
	 * Indexed by translated key code. A true entry makes onKeyDown swallow further down events for
	 * that key until onKeyUp clears it.
	 */
	public boolean[] keyDown = new boolean[255];
	/**
	 * Marks system keys whose down event consumeSystemKey swallowed, so the matching up event is
	 * swallowed too.
	 */
	private boolean[] keyHandled = new boolean[256];
	
	private int eventCount = 0;
	private boolean dragging = false;
	
	/**
	 * Number of occupied pointerIds slots, clamped to the range 0 to 2 at the end of each
	 * dispatchPointer call.
	 */
	private int activePointers = 0;
	private final int idleId = -1;
    /**
     * Slot i holds the platform pointer id that native code sees as pointer i, or idleId when the
     * slot is free, so two touches at most are tracked.
     */
    private int[] pointerIds = new int[2];
    /**
     * Position of the last press of pointer 0, used as the anchor for jitter filtering, where -1
     * means there is no anchor.
     */
    private int lastX = -1;
    private int lastY = -1;
	
	public GameSurfaceView2(Context context) {
		super(context);
		
		// Every slot starts free, so the first press takes slot 0.
		for (int i = 0; i < pointerIds.length; ++i) {
		    pointerIds[i] = idleId;
		}
	}
	
	private int pointerX(MotionEvent event, int index) {
	    return -1;
    }

    /**
     * Handles touchpad input like the multi-touch path of onTouchEvent, but adds 512 to each
     * pointer id and dispatches only when neither coordinate is the -1 sentinel.
     */
    private void handleMotionEvent(MotionEvent event) {
        if (!GameLet.instance.multiTouch) {
            DebugLog.logTouch("How did some random non-MT device get into PSP code?", event);
            return;
        }
        
        // For POINTER_DOWN and POINTER_UP the pointer index sits in the high bits of the action,
        // and the mask leaves only the action kind.
        int index = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int id, x, y;
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // fall through
        case MotionEvent.ACTION_UP:
            id = GluUtil.getPointerId(event, 0) + 512;
            x = pointerX(event, 0);
            y = pointerY(event, 0);
            if (x != -1 && y != -1) {
                dispatchPointer(action, x, y, id);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int count = GluUtil.getPointerCount(event);
            for (int i = 0; i < count; ++i) {
                id = GluUtil.getPointerId(event, i) + 512;
                x = pointerX(event, i);
                y = pointerY(event, i);
                if (x != -1 && y != -1) {
                    dispatchPointer(MotionEvent.ACTION_MOVE, x, y, id);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // fall through
        case MotionEvent.ACTION_POINTER_UP:
            id = GluUtil.getPointerId(event, index) + 512;
            x = pointerX(event, index);
            y = pointerY(event, index);
            if (x != -1 && y != -1) {
                // Secondary pointers reach dispatchPointer as plain DOWN and UP events carrying
                // their own id.
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    dispatchPointer(MotionEvent.ACTION_UP, x, y, id);
                } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    dispatchPointer(MotionEvent.ACTION_DOWN, x, y, id);
                }
            }
            break;
        default:
            break;
        }
    }
	
    private int pointerY(MotionEvent event, int index) {
        return -1;
    }

    /**
     * While dragging, the down event of MENU, HOME, BACK or SEARCH is swallowed and flagged. Its
     * up event is then swallowed even if dragging has ended. For example, BACK goes down mid-drag
     * and returns true, the drag ends, BACK comes up, consume starts false, the flag is found,
     * cleared, and true is returned.
     */
    private boolean consumeSystemKey(int key, boolean down) {
		boolean consume = (dragging &&
				(key == KeyEvent.KEYCODE_MENU ||
						key == KeyEvent.KEYCODE_HOME ||
						key == KeyEvent.KEYCODE_BACK ||
						key == KeyEvent.KEYCODE_SEARCH));
		// Codes outside keyHandled get no pairing, so only the dragging test decides for them.
		if (key >= 0 && key < keyHandled.length) {
			if (down && consume) {
				keyHandled[key] = true;
			} else if (!down && keyHandled[key]) {
				keyHandled[key] = false;
				consume = true;
			}
		}
		return consume;
	}
	
	
	private boolean isVolumeKey(int key, boolean down) {
		if (key == KeyEvent.KEYCODE_VOLUME_UP ||
				key == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return false;
	}
	
	/**
	 * activePointers is zeroed before releaseAllPointers. The decrements that follow are pulled
	 * back to 0 by the clamp in dispatchPointer.
	 */
	private void resetInput() {
		dragging = false;
		activePointers = 0;
		GluUtil.clearBooleans(keyHandled);
		releaseAllPointers();
	}
	
	/**
	 * index is a platform pointer id, not a slot. It is matched against pointerIds to find the
	 * slot number that native code receives.
	 */
	public void dispatchPointer(int action, int x, int y, int index) {
		if (jitterSlop == -1) {
			jitterSlop = GluUtil.scaleTo320(10);
		}
		// Clamps to the screen: with a width of 480, x = -5 becomes 0 and x = 480 becomes 479.
		if (x < 0) {
			x = 0;
		} else if (x >= GluUtil.getScreenWidth()) {
			x = GluUtil.getScreenWidth() - 1;
		}
		if (y < 0) {
			y = 0;
		} else if (y >= GluUtil.getScreenHeight()) {
			y = GluUtil.getScreenHeight() - 1;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// Ignore jitter-sized moves of the primary pointer
			if (lastX != -1 && lastY != -1 && index == 0) {
				if (Math.abs(x - lastX) < jitterSlop && Math.abs(y - lastY) < jitterSlop) {
					return;
				}
				// Once a move escapes the slop, the anchor is cleared, so later moves pass
				// unfiltered until the next press of pointer 0.
				lastX = lastY = -1;
			}
			
			for (int i = 0; i < pointerIds.length; ++i) {
			    if (pointerIds[i] == index) {
			        GluJNI.pointerDragged(i, x, y);
			        break;
			    }
			}
			
		} else if (action == MotionEvent.ACTION_DOWN) {
			if (index == 0) {
				lastX = x;
				lastY = y;
			}
			
			// Find open spot
			for (int i = 0; i < pointerIds.length; ++i) {
			    if (pointerIds[i] == idleId) {
			        pointerIds[i] = index;
			        GluJNI.pointerPressed(i, x, y);
			        ++activePointers;
			        break;
			    }
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (index == 0) {
				lastX = lastY = -1;
			}
			
			// A release whose id holds no slot sends nothing to native code.
			for (int i = 0; i < pointerIds.length; ++i) {
			    if (pointerIds[i] == index) {
			        GluJNI.pointerReleased(i, x, y);
			        pointerIds[i] = idleId;
			        --activePointers;
			        break;
			    }
			}
		}
		if (activePointers > 2) {
		    activePointers = 2;
		} else if (activePointers < 0) {
		    activePointers = 0;
		}
		// Dragging, which drives consumeSystemKey, can only be true on Aries devices, and only
		// while a pointer is down.
		dragging = DeviceQuirks.isAriesDevice() && activePointers != 0;
	}

	public void initialize() {
		instance = this;
		GluUtil.clearBooleans(keyHandled);
		renderer = new GameRenderer2();
		// The EGL config and the native GL attributes are set before startRenderThread, so the
		// renderer starts with them.
		setEGLConfigChooser(5, 6, 5, 0, 16, 0);
		GluJNI.initGLAttributes(565, 1, 1, 16, 0);
		startRenderThread(renderer);
		setFocusable(true);
		setFocusableInTouchMode(true);
		GluUtil.loadWakeLock();
	}

	/**
	 * Reports a release at (0,0) for every occupied slot. It does nothing when GameLet is absent
	 * or shutting down.
	 */
	public void releaseAllPointers() {
	    if (GameLet.instance != null && !GameLet.instance.isShuttingDown()) {
	        for (int i = 0; i < pointerIds.length; ++i) {
	            if (pointerIds[i] != idleId) {
	                dispatchPointer(MotionEvent.ACTION_UP, 0, 0, pointerIds[i]);
	                pointerIds[i] = idleId;
	            }
	        }
	    }
	}

	@Override
	public void onAttachedToWindow() {
	    DebugLog.logWarning("~~ onAttachedToWindow()");
	    super.onAttachedToWindow();
	}

    @Override
	protected void onDetachedFromWindow() {
	    DebugLog.logWarning("~~ onDetachedFromWindow()");
	    super.onDetachedFromWindow();
	}

    @Override
    public void onFinishTemporaryDetach() {
        DebugLog.logWarning("~~ onFinishTemporaryDetach()");
        super.onFinishTemporaryDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Order matters, and the first handler that claims the key ends processing. The chain is:
		// shutdown, debug handler, cursor view, overlay group, system-key swallowing, volume keys,
		// repeat suppression, native code.
		DebugLog.logWarning("gluview down keyCode=" + keyCode);
		if (GameLet.instance.isShuttingDown()) {
			return true;
		}

		if (DebugLog.handler != null && DebugLog.handler.handleKey(event)) {
			return true;
		}

		if (CursorView.instance.onKey(event)) {
			return true;
		}

		int translated = KeyMapper.translate(event);
		if (GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.dispatchKeyEvent(translated, event)) {
			return true;
		}

		if (consumeSystemKey(translated, true)) {
			return true;
		}
		// Returning false lets the system still change the volume, and these keys never reach
		// keyDown or native code.
		if (isVolumeKey(translated, true)) {
			return false;
		}

		// A held key sets its keyDown entry, so auto-repeat downs return true without reaching
		// native code. Codes of 255 and above are not tracked and repeat freely.
		if (translated >= 0 && translated < keyDown.length) {
		    if (keyDown[translated]) {
		        // suppress repeat event
		        return true;
		    }
		    keyDown[translated] = true;
		}
		// Enter also hides the soft keyboard before native code sees the press.
		if (translated == KeyEvent.KEYCODE_ENTER) {
			GluUtil.hideKeyboard();
		}

		GluJNI.keyPressed(translated);
		return true;
	}

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DebugLog.logWarning("gluview up keyCode=" + keyCode);
		if (GameLet.instance.isShuttingDown()) {
			return true;
		}

		if (DebugLog.handler != null && DebugLog.handler.handleKey(event)) {
			return true;
		}

		if (CursorView.instance.onKey(event)) {
			return true;
		}

		int translated = KeyMapper.translate(event);
		if (GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.handleKeyEvent(translated, event)) {
			return true;
		}

		if (consumeSystemKey(translated, false)) {
			return true;
		}
		if (isVolumeKey(translated, false)) {
			return false;
		}

		if (translated >= 0 && translated < keyDown.length) {
	        keyDown[translated] = false;
		}

		// Releasing MENU also sends a system event to native code before the normal key release.
		if (translated == KeyEvent.KEYCODE_MENU) {
			GluJNI.sendSystemEvent(8);
		}

		GluJNI.keyReleased(translated);
		return true;
	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        DebugLog.logWarning("~~ onLayout(" + changed + ", " + left + ", " + top + ", " + right + ",  " + bottom + ")");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the view always takes the full screen size, apart from
        // the 1x1 case below.
        int width = GluUtil.getScreenWidth();
        int height = GluUtil.getScreenHeight();
        // Shrink to a single pixel while the video view is playing on older SDKs
        if (GameLet.instance.sdkVersion < 8 &&
            VideoPlayerView.current != null &&
            VideoPlayerView.current.layoutPending) {
            width = 1;
            height = 1;
        }
        DebugLog.logWarning("Calling (in game view) setMeasuredDimension(" + width + ", " + height + ")");
        setMeasuredDimension(width, height);
    }

    @Override
    public void onStartTemporaryDetach() {
        DebugLog.logWarning("~~ onStartTemporaryDetach()");
        super.onStartTemporaryDetach();
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true on every path, so no touch falls through to other views.
		if (GameLet.instance == null || GameLet.instance.isShuttingDown()) {
			return true;
		}

		if (CursorView.instance.onTouch(event)) {
			return true;
		}
		int source = GluUtil.getSource(event);
		// Sony R800 touchpad input takes its own path. Other sources that are not a touchscreen or
		// mouse are dropped. While a web overlay owns back handling, touches are swallowed and a
		// press hides the overlay.
		if (source == InputDevice.SOURCE_TOUCHPAD &&
		    DeviceQuirks.isSonyR800()) {
		    handleMotionEvent(event);
		    return true;
		}
		else if (source != InputDevice.SOURCE_TOUCHSCREEN && source != InputDevice.SOURCE_MOUSE) {
			DebugLog.logTouch("Input event from invalid source", event);
			return true;
		} else if (GluWebView.current != null && GluWebView.current.isBackHandledByOverlay()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				GameLet.instance.hideOverlay();
			}
			return true;
		}
		
		int index = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Single-touch devices always use pointer id 0, so each of their moves goes through the
        // jitter filter.
        if (!GameLet.instance.multiTouch) {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                dispatchPointer(MotionEvent.ACTION_DOWN, (int) event.getX(), (int) event.getY(), 0);
                break;
            case MotionEvent.ACTION_UP:
                dispatchPointer(MotionEvent.ACTION_UP, (int) event.getX(), (int) event.getY(), 0);
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchPointer(MotionEvent.ACTION_MOVE, (int) event.getX(), (int) event.getY(), 0);
                break;
            default:
                break;
            }
        }
        else {
            int id;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                dispatchPointer(MotionEvent.ACTION_DOWN, (int) event.getX(), (int) event.getY(), GluUtil.getPointerId(event, 0));
                break;
            case MotionEvent.ACTION_UP:
                dispatchPointer(MotionEvent.ACTION_UP, (int) event.getX(), (int) event.getY(), GluUtil.getPointerId(event, 0));
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move event carries every active pointer, so each one is dispatched with its
                // own id and coordinates.
                int count = GluUtil.getPointerCount(event);
                for (int i = 0; i < count; ++i) {
                    id = GluUtil.getPointerId(event, i);
                    dispatchPointer(MotionEvent.ACTION_MOVE, GluUtil.getX(event, i), GluUtil.getY(event, i), id);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                id = GluUtil.getPointerId(event, index);
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    dispatchPointer(MotionEvent.ACTION_UP, GluUtil.getX(event, index), GluUtil.getY(event, index), id);
                } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    dispatchPointer(MotionEvent.ACTION_DOWN, GluUtil.getX(event, index), GluUtil.getY(event, index), id);
                }
                break;
            default:
                break;
            }
        }
        return true;
	}

    @Override
	public boolean onTrackballEvent(MotionEvent event) {
		DebugLog.logTouch("trackball", event);
		return false;
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    DebugLog.logWarning("~~ onWindowFocusChanged(" + hasFocus + ")");
		// Releases held pointers and clears the system-key flags before native code resumes on
		// regained focus.
		resetInput();
		if (hasFocus) {
			GameLet.instance.resumeNative();
		}
		super.onWindowFocusChanged(hasFocus);
	}

    @Override
	public void onWindowVisibilityChanged(int visibility) {
	    DebugLog.logWarning("~~ onWindowVisibilityChanged(" + visibility + ")");
		// Input is reset on each visibility change, and KeyMapper is told whether the window is
		// now shown or hidden.
		resetInput();
		if (visibility == View.VISIBLE ) {
			KeyMapper.onShown();
		} else {
			KeyMapper.onHidden();
		}
		super.onWindowVisibilityChanged(visibility);
	}
}
