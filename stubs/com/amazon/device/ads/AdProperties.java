/* Stand-in for the Amazon Mobile Ads SDK's AdProperties: what a loaded ad is (nothing, for a blank ad). */
package com.amazon.device.ads;

public class AdProperties {
}
