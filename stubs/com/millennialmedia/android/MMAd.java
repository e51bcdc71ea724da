/*
 * Stand-in for the Millennial Media SDK, which is not served: an ad that a request has filled.
 */
package com.millennialmedia.android;

public interface MMAd {
}
