// Stand-in for the Flurry SDK's internal ad-catalog payload (AppCircle), a field type of AdInfo. Holds nothing.
package com.flurry.android;

class AdPayload
{
}
