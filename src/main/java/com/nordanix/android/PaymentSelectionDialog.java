/*
 * Shows a payment-vendor selection dialog: the upper half lists the item's price, name and
 * description, and the lower area holds a Google Checkout button and a PayPal button.
 * createLayout() must run first, because it builds layoutParams, contentLayout and
 * paymentListView, which every later method reads. showPaymentSelectionDialog() then fills in the
 * item text and shows the dialog. The PaymentButton views read their size and position back from
 * this dialog on every draw, and a completed tap calls onServiceSelected(), which closes the
 * dialog and loads the gateway URL with the chosen vendor id.
 */
package com.nordanix.android;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordanix.android.bugvillage.R;

public class PaymentSelectionDialog extends Dialog
{
	// sizes in px, rescaled in initDimensions()
	public static int largeSize = 32;
	public static int mediumSize = 18;
	public static int smallSize = 10;
	public static int tinySize = 4;
	public static PaymentSelectionDialog instance = null;
	public static final int[] gradientColors =
	{
		0xff7dc7ed, 0xff3488c2
	};
	// the dialog overall size
	public FrameLayout.LayoutParams layoutParams = null;
	// the primary content layout
	public LinearLayout contentLayout = null;
	// the button which selects Google Checkout
	public PaymentButton googleCheckoutButton = null;
	// the button which selects PayPal
	public PaymentButton paypalButton = null;
	// container for the 2 payment vendor buttons
	public PageGridViewGroup buttonContainer = null;
	// shows the price, name and description of the item
	public ShopItemView paymentListView = null;
	// the height of each payment button cell
	public int offsetY = 1;
	// general purpose paint
	public Paint paint = null;
	// drawn in the top corners of paymentListView; the tree has no corner art, so none
	public Drawable cornerImage = null;
	// gateway material
	public String serviceUrl = null;
	public String itemName = null;
	public String message = null;
	public String amount = null;
	// draw passes left before the buttons are drawn; the buttons are laid out again at 2
	public int dialogState = 0;
	/**
	 * Called by PaymentButton with 1 or 2. E.g. with id 2, "...paymentVendorId=0&sku=x" becomes
	 * "...paymentVendorId=2&sku=x". If the tag is absent, the URL loads unchanged. serviceUrl must
	 * be set before this runs.
	 */
	final void onServiceSelected(int id) 
	{
		DebugLog.logWarning("~~serviceEvent("+id+")");	
		dismiss();
		String newUrl = new String(serviceUrl);
		final String paymentVendorIdTag = "paymentVendorId=";
		int tagIndex = newUrl.indexOf(paymentVendorIdTag);
		if (tagIndex != -1)
		{
			// replace the single character following the tag with the selected vendor id
			tagIndex+=paymentVendorIdTag.length();
			newUrl = newUrl.substring(0,tagIndex) + id + newUrl.substring(tagIndex+1);
		}
		DebugLog.logWarning("Launching: "+newUrl);
		GluWebView.current.loadUrl(newUrl);
		GameLet.instance.showOverlay();
	}
	
	public PaymentSelectionDialog()
	{
		super(GameLet.instance);
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		initDimensions();
		instance = this;
	}
	
	private void initDimensions()
	{
		largeSize = GluUtil.scaleTo320(32);
		mediumSize = GluUtil.scaleTo320(18);
		smallSize = GluUtil.scaleTo320(10);
		tinySize = GluUtil.scaleTo320(4);
	}
	
	public int getWidth()		
	{
		return layoutParams.width;
	}
	public int getHeight()		
	{
		return layoutParams.height;
	}
	public int getOffsetY()		
	{
		return offsetY;
	}
	public int getContentWidth()		
	{
		// E.g. a 420 px wide dialog gives 420 in landscape and 210 in portrait.
		return GluUtil.isPortrait() ? getWidth() : (getWidth() >> 1);
	}
	public void layoutButtons()
	{
		paymentListView.invalidate();
		// paymentListView.getHeight() is 0 until the view has been laid out, so the call from
		// createLayout() sizes the button area from the whole dialog height. The later call from
		// PaymentButton.onDraw() recomputes offsetY from the measured height, and the buttons read
		// offsetY on every draw.
		int buttonSurfaceHeight = getHeight() - paymentListView.getHeight();
		// E.g. a 420 px tall dialog with a 210 px list view gives an offsetY of 105 in landscape
		// and 210 in portrait.
		if (GluUtil.isPortrait())
		{
			offsetY = buttonSurfaceHeight / 2;
		}
		else 
		{
			offsetY = buttonSurfaceHeight / 1;
		}
		// The container and buttons are built only once; later calls just make the container
		// visible and force a new layout.
		if (buttonContainer == null)
		{
			buttonContainer = new PageGridViewGroup(this, GameLet.instance);
			int containerWidth = getContentWidth();
			int offY = getOffsetY();
			if (googleCheckoutButton == null)
			{
				// payment type 2: Google Checkout
				googleCheckoutButton = new PaymentButton(this, 2, R.drawable.google_checkout);
			}
			else
			{
				buttonContainer.removeView(googleCheckoutButton);
			}
			buttonContainer.addView(googleCheckoutButton, containerWidth, offY);
			if (paypalButton == null)
			{
				// payment type 1: PayPal
				paypalButton = new PaymentButton(this, 1, R.drawable.paypal_up, R.drawable.paypal_down);
			}
			else
			{
				buttonContainer.removeView(paypalButton);
			}
			buttonContainer.addView(paypalButton, containerWidth, offY);
			contentLayout.addView(buttonContainer, getWidth(), buttonSurfaceHeight);
		}
		else
		{
			buttonContainer.setVisibility(View.VISIBLE);
			buttonContainer.forceLayout();
		}
	}
    public void createLayout()
    {
		DebugLog.logWarning("~~ GluWebIAP.init()");
		int dialogWidth;
    	int dialogHeight;
    	if (GluUtil.isPortrait())
    	{
    		dialogWidth = 260;
    		dialogHeight = 420;
    	}
    	else
    	{
    		dialogWidth = 420;
    		dialogHeight = 260;
    	}
		// The scaled size is capped at the screen size minus 30 px, so on a 600 px wide screen a
		// scaled width of 630 becomes 570.
		dialogWidth = Math.min(GluUtil.scaleTo320(dialogWidth), GluUtil.getScreenWidth()-30);
		dialogHeight = Math.min(GluUtil.scaleTo320(dialogHeight), GluUtil.getScreenHeight()-30);
		layoutParams = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
		// Must come before addContentView below, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentLayout = new LinearLayout(GameLet.instance);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(0x00FFFFFF);
		paymentListView = new ShopItemView(this, getContext());
		contentLayout.addView(paymentListView, getWidth(), getHeight() * 50 / 100);
		layoutButtons();
		addContentView(contentLayout, layoutParams);
    }
    public void showPaymentSelectionDialog()
    {
		DebugLog.logWarning("~~ GluWebIAP.showPaymentSelectionDialog()" + (PayPalPayments.instance == null ? "null" : ""));
		// Nothing is shown while PayPalPayments.instance is null, and the dialog is only shown
		// once createLayout() has built contentLayout.
		if (PayPalPayments.instance != null)
		{
			paymentListView.setPrice("$"+GluUtil.nullToLiteral(amount));
			paymentListView.setName(GluUtil.nullToLiteral(itemName));
			String desc = GluUtil.isNullString(message) ? "" : (GluUtil.nullToLiteral(message)+"\n");
			desc += GluUtil.getStringResource(R.string.IDS_IAP_MULTIPLE_SERVICES);
			paymentListView.setDescription(desc);
			if (contentLayout != null)
			{
				  paymentListView.setDescription(desc);
				  dialogState = 2;
				  show();
			}
		}
    }
    public void hideDialog()
    {
    	dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
		DebugLog.logWarning("~~ GluWebIAP.onCreate()");
    }
}
