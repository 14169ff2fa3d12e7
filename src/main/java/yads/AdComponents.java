package yads;

import android.content.Context;

import com.calsatra.android.coroutines2.y2;

public final class AdComponents {

    public final AppConfig appConfig;

    public final Context context;
    public final com.calsatra.android.yp.p0 scope;

    public final ResourceLoader resourceLoader;

    public AdComponents(Context context, AppConfig appConfig) {
        ComponentConfigCompanion companion = ComponentConfig.companion;
        // Only the application context is stored and passed to ResourceLoader, not the context
        // given here.
        Context applicationContext = context.getApplicationContext();
        ContextStore contextStore = ContextRegistry.create(appConfig.context, appConfig.context);
        // One scope combining y2.b(null, 1, null), f1.a() and a ScopeContext holding contextStore.
        com.calsatra.android.yp.p0 scope = com.calsatra.android.yp.q0.a(y2.b(null, 1, null).plus(com.calsatra.android.yp.f1.a()).plus(new ScopeContext(contextStore)));
        this.appConfig = appConfig;
        this.context = applicationContext;
        this.scope = scope;
        this.resourceLoader = new ResourceLoader(applicationContext, appConfig);
    }
}
