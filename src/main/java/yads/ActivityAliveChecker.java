/*
 * Supplies one shared, stateless function object that reports whether an activity held by a weak
 * reference is no longer usable.
 */
package yads;

import android.app.Activity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;

// Returns true when the referenced activity is gone, finishing or destroyed.
public final class ActivityAliveChecker extends Lambda implements Function1 {

    public static final ActivityAliveChecker INSTANCE = new ActivityAliveChecker();

    public ActivityAliveChecker() {
        // The 1 passed to the Kotlin Lambda base is the arity: invoke takes exactly one argument.
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a WeakReference to an Activity, or the cast throws; a cleared
        // reference gives null.
        Activity activity = (Activity) ((WeakReference) obj).get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
