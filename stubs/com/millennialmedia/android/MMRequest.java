/*
 * Stand-in for the Millennial Media SDK, which is not served: the request settings an ad is
 * fetched with. No targeting is used here.
 */
package com.millennialmedia.android;

public class MMRequest {
}
