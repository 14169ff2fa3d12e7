/*
 * Has no members, and its private constructor blocks instantiation.
 */
package com.zendesk.sdk.providers;

public final class R$id {
    private R$id() {}
}
