/*
 * Receives a captured photo's Uri or the list of picked media Uris.
 */
package com.calsatra.android.attachment

import android.net.Uri

public interface MediaPickerListener {
    public fun onPhotoTaken(inputUriPhotoTaken: Uri)
    public fun onMediaSelected(uris: List<Uri>)
}
