/*
 * Shows a cancelable bottom-sheet dialog with take-photo, select-media and select-document
 * options, forwarding each tap to an AttachmentActionListener and then dismissing. The init block
 * inflates the layout, finds the three views, applies titles, then wires listeners, so the sheet
 * is ready before any show call.
 */
package com.calsatra.android.attachment

import android.content.Context
import android.net.Uri
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import zendesk.commonui.R

/**
 * Bottom sheet for displaying options when picking file types.
 * These options are define by [AttachmentActionListener]
 */
public class AttachmentBottomSheet(
    context: Context,
    inputPhotoTaken: Uri,
    titles: List<String>,
    action: AttachmentActionListener,
) : BottomSheetDialog(context) {
    /**
     * Nullable because findViewById returns null when the layout lacks the id; every use goes
     * through ?., so a missing view silently loses its title and click.
     */
    private val takePhotoView: TextView?
    private val selectMediaView: TextView?
    private val selectDocumentView: TextView?

    init {
        setContentView(R.layout.a)
        takePhotoView = findViewById(R.id.a)
        selectMediaView = findViewById(R.id.c)
        selectDocumentView = findViewById(R.id.b)
        setMenuTitles(titles)
        setupClickListeners(inputPhotoTaken, action)
        setCancelable(true)
    }

    private fun setupClickListeners(inputPhotoTaken: Uri, action: AttachmentActionListener) {
        takePhotoView?.setOnClickListener {
            // The Uri fixed at construction is passed unchanged, so every tap reports the same
            // capture target.
            action.onTakePhotoClicked(inputPhotoTaken)
            dismiss()
        }

        selectMediaView?.setOnClickListener {
            action.onSelectMediaClicked()
            dismiss()
        }

        selectDocumentView?.setOnClickListener {
            action.onSelectDocumentClicked()
            dismiss()
        }
    }

    /**
     * Titles map by position: index 0 photo, 1 media, 2 document; a one-item list renames only the
     * photo option, others keep layout text.
     */
    private fun setMenuTitles(menuTitles: List<String>) {
        menuTitles.getOrNull(0)?.let {
            takePhotoView?.text = it
        }
        menuTitles.getOrNull(1)?.let {
            selectMediaView?.text = it
        }
        menuTitles.getOrNull(2)?.let {
            selectDocumentView?.text = it
        }
    }

    /**
     * Avoids calling show on an already visible dialog.
     */
    public fun showIfNotShowing() {
        if (isShowing.not()) {
            show()
        }
    }

    public companion object
}
