/*
 * Builds Facebook Graph POST requests to me/staging_resources that carry an image under the "file"
 * parameter. uploadImage picks a path by URI scheme: file URIs go through uploadFile, and content
 * URIs are wrapped directly. The returned GraphRequest is only built, and the caller must execute
 * it.
 */
package com.calsatra.android.imageupload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.internal.Utility
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import java.io.File
import java.io.FileNotFoundException

object ImageUploader {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadImage(
        accessToken: AccessToken?,
        imageUri: Uri,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        val path = imageUri.path
        // A file URI whose path is null does not take this branch; it fails the content check too
        // and reaches the exception.
        if (Utility.isFileUri(imageUri) && path != null) {
            return uploadFile(accessToken, File(path), callback)
        } else if (Utility.isContentUri(imageUri)) {
            // The content URI is passed to the request as is, always labelled image/png whatever
            // the actual data type.
            val dataPfd = GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
            val parameters = Bundle(1)
            parameters.putParcelable("file", dataPfd)
            return GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
        } else {
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadFile(
        accessToken: AccessToken?,
        file: File?,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        // ParcelFileDescriptor.open throws FileNotFoundException when the file cannot be opened
        // read-only; the descriptor then goes into the request part.
        val dataPfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val part = GraphRequest.ParcelableResourceWithMimeType(dataPfd, "image/png")
        val parameters = Bundle(1)
        parameters.putParcelable("file", part)
        return GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
    }
}
