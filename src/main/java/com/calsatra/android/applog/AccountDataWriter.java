/*
 * Pushes the account cache's pending user-data entries into the Android AccountManager for one
 * account, then empties the pending map; it is meant to run as a Runnable, and any failure is
 * logged instead of thrown.
 */
package com.calsatra.android.applog;

import android.accounts.Account;

import java.util.Collections;
import java.util.Map;

public final class AccountDataWriter implements Runnable {
    public final AccountCache accountCache;
    public final Account account;

    public AccountDataWriter(AccountCache accountCache, Account account) {
        this.accountCache = accountCache;
        this.account = account;
    }

    @Override
    public final void run() {
        try {
            if (this.accountCache.pendingUserData.size() > 0) {
                AccountCache cache = this.accountCache;
                // With no AccountManager the entries are neither written nor cleared, so they stay
                // pending for a later run.
                if (cache.accountManager != null) {
                    for (Map.Entry<String, String> entry : cache.pendingUserData.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        this.accountCache.accountManager.setUserData(account, entry.getKey(), entry.getValue());
                    }
                    // Clearing happens only after every entry is written; if setUserData throws
                    // partway, the catch skips this and the whole map stays pending.
                    this.accountCache.pendingUserData.clear();
                }
            }
        } catch (Throwable e) {
            this.accountCache.context.logger.error(Collections.singletonList("AccountCacheHelper"), "Set account failed", e);
        }
    }
}
