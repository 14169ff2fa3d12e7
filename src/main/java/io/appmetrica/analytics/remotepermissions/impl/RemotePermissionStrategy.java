/*
 * Decides permission use from a replaceable set of allowed names: any permission missing from the
 * current set is forbidden.
 */
package io.appmetrica.analytics.remotepermissions.impl;

import kotlin.collections.SetsKt;

import io.appmetrica.analytics.coreapi.internal.permission.PermissionStrategy;

import java.util.Set;

public final class RemotePermissionStrategy implements PermissionStrategy {

    /**
     * Starts empty, so every permission is forbidden until setAllowedPermissions runs.
     */
    public Set allowedPermissions = SetsKt.emptySet();

    public final synchronized void setAllowedPermissions(Set<String> permissions) {
        this.allowedPermissions = permissions;
    }

    @Override
    public final synchronized boolean forbidUsePermission(String permission) {
        return !allowedPermissions.contains(permission);
    }
}
