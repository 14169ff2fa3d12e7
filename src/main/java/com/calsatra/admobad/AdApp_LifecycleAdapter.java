/*
 * Passes lifecycle events from a LifecycleOwner to AdApp and calls its onMoveToForeground only on
 * ON_START. Other events are ignored.
 */
package com.calsatra.admobad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdApp_LifecycleAdapter implements GeneratedAdapter {
  final AdApp app;

  AdApp_LifecycleAdapter(AdApp app) {
    this.app = app;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger, the call runs only if approveCall agrees for this method name and call type
      // 1. Without a logger it runs every time.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        app.onMoveToForeground();
      }
    }
  }
}
