/*
 * Has no members, and its private constructor blocks instantiation.
 */
package com.zendesk.sdk.guide.providers;

public final class R$style {
    private R$style() {}
}
