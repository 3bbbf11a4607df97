// Stand-in for the Flurry SDK's internal base class of an ad-catalog record (AppCircle), which AdInfo extends.
package com.flurry.android;

class AdBase
{
}
