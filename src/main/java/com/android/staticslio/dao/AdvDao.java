package com.android.staticslio.dao;

import android.net.Uri;

/** Row operations of a bean table behind StaticDataContentProvider. */
public interface AdvDao<M> {
    Uri insert(M m);

    int delete(M m);

    int update(M m);

    M query(M m);
}
