// Stand-in for the IM SDK, which can't be had here: what a message carries.
package io.rong.imlib.model;

public abstract class MessageContent {
}
