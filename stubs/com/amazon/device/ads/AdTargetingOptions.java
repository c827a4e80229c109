/* Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions: a request with no targeting. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
