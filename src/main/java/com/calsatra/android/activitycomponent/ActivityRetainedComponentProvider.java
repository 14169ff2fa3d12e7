package com.calsatra.android.activitycomponent;

public final class ActivityRetainedComponentProvider implements com.calsatra.android.ql.b<com.calsatra.android.gl.a> {
    public static com.calsatra.android.gl.a provideComponent() {
        return com.calsatra.android.ql.e.f(ActivityRetainedComponentManager.ActivityRetainedComponentFactory.newComponentBuilder());
    }
}
