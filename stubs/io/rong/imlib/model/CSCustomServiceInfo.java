// Stand-in for the IM SDK, which can't be had here: what the user tells customer service about themselves, none of which is used.
package io.rong.imlib.model;

public class CSCustomServiceInfo {
}
