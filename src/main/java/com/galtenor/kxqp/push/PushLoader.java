/*
 * Concrete push loader that loads the SDK jar through PluginManager, with App as the entry class,
 * then confirms the plugin file exists on disk. Because enable returns false, the base class
 * gating makes loadPushSdk return false and skip the load.
 */
package com.galtenor.kxqp.push;

import android.content.Context;

import com.open.netacc.App;
import com.calsatra.android.plugin.PluginManager;

import java.io.File;

public class PushLoader extends com.galtenor.kxqp.push.use.PushLoader {
    
    /**
     * Single shared instance, exposed as a field rather than a method.
     */
    public static final PushLoader getInstance = new PushLoader();

    @Override
    public boolean enable() {
        return false;
    }

    @Override
    public void loadJar(Context context, String jarUrl, String jarFile) {
        PluginManager.Builder jarLoader = new PluginManager.Builder(jarUrl, jarFile);
        jarLoader.setEntryClass(App.class.getName());
        jarLoader.build(context).load();
    }

    @Override
    public boolean loadPushSdk(Context context) {
        boolean result = super.loadPushSdk(context);
        if (result) {
            File file = new File(PluginManager.getInstance().getPluginPath(context,
                    PushConfig.getInstance().getSdkName(), 3));
            // Success also requires the plugin file to exist, not just the load call to have run.
            result = file.exists();
        }
        return result;
    }
}
