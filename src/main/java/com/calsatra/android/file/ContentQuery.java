/*
 * Declares a single-method contract that runs a query for a content URI.
 */
package com.calsatra.android.file;

import android.database.Cursor;
import android.net.Uri;

interface ContentQuery {
    Cursor query(Uri uri);
}
