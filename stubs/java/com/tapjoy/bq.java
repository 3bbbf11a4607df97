// Stand-in for the Tapjoy connect SDK's display-ad listener (obfuscated name com.tapjoy.bq).
package com.tapjoy;

import android.view.View;

public interface bq
{
	void a(View adView);

	void c(String error);
}
