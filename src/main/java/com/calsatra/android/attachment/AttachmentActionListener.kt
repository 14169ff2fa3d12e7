/*
 * Callbacks for the three attachment sheet choices; photo capture receives its Uri.
 */
package com.calsatra.android.attachment

import android.net.Uri

public interface AttachmentActionListener {
    public fun onTakePhotoClicked(inputPhotoTaken: Uri)
    public fun onSelectMediaClicked()
    public fun onSelectDocumentClicked()
}
