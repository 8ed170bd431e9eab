// Stand-in for the IM SDK, which can't be had here: a started customer-service session's settings, none of which are used.
package io.rong.imlib;

public class CustomServiceConfig {
}
