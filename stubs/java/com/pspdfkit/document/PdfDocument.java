// Stand-in for PSPDFKit, the commercial PDF viewer, which is not served here: only what the app calls.
package com.pspdfkit.document;

import android.net.Uri;

/**
 * The document the viewer has open. Pages are not parsed or rendered.
 */
public class PdfDocument {
    private final Uri uri;

    public PdfDocument(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return uri.getLastPathSegment();
    }
}
