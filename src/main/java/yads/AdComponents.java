/*
 * Builds the shared dependencies an ad component needs from a caller's context and an AppConfig:
 * the application context, a background coroutine scope and a ResourceLoader.
 */
package yads;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class AdComponents {

    public final AppConfig appConfig;

    public final Context context;
    public final CoroutineScope scope;

    public final ResourceLoader resourceLoader;

    /**
     * appConfig must be non-null, because its context field is read before any field is assigned.
     */
    public AdComponents(Context context, AppConfig appConfig) {
        ComponentConfigCompanion companion = ComponentConfig.companion;
        // Only the application context is kept, so this object never holds on to a short-lived
        // context such as an Activity.
        Context applicationContext = context.getApplicationContext();
        ContextStore contextStore = ContextRegistry.create(appConfig.context, appConfig.context);
        // One scope combining a SupervisorJob, Dispatchers.Default and a ScopeContext holding contextStore.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()).plus(new ScopeContext(contextStore)));
        this.appConfig = appConfig;
        this.context = applicationContext;
        this.scope = scope;
        // The loader gets the same application context rather than the one passed in.
        this.resourceLoader = new ResourceLoader(applicationContext, appConfig);
    }
}
