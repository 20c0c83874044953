/*
 * Declares an interface with no methods or fields.
 */
package com.yd.saas.sa.splash;

public interface SplashMarker {
}
