/*
 * Pairs an image URL with its Bitmap as a value object whose equality, hash and text form use both
 * fields.
 */
package yads;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class ImageData {
    public final String url;
    public final Bitmap bitmap;

    public ImageData(String str, Bitmap bitmap) {
        this.url = str;
        this.bitmap = bitmap;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageData)) {
            return false;
        }
        ImageData imageData = (ImageData) obj;
        // Two instances are equal only when url and bitmap both match under Intrinsics.areEqual.
        if (!Intrinsics.areEqual(this.url, imageData.url)) {
            return false;
        }
        return Intrinsics.areEqual(this.bitmap, imageData.bitmap);
    }

    public final int hashCode() {
        // Both fields are dereferenced here, so url and bitmap must be non-null. Example: url hash
        // 2 and bitmap hash 5 give 2*31+5 = 67.
        return this.bitmap.hashCode() + (this.url.hashCode() * 31);
    }

    public final String toString() {
        return "ImageData(url=" + this.url + ", bitmap=" + this.bitmap + ")";
    }
}
