// Stand-in for the IM SDK, which can't be had here: an image and its thumbnail, kept as uri text.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private String thumUri;
    private String localUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri.toString();
        message.localUri = localUri.toString();
        return message;
    }

    public Uri getThumUri() {
        return Uri.parse(thumUri);
    }

    public Uri getLocalUri() {
        return Uri.parse(localUri);
    }
}
