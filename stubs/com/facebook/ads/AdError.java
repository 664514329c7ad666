/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: only the
 * members this app calls, and no ad is ever loaded or shown.
 */
package com.facebook.ads;

public class AdError {
}
