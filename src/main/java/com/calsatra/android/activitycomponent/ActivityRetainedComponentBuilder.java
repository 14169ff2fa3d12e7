package com.calsatra.android.activitycomponent;

import dagger.hilt.android.components.ActivityRetainedComponent;

/**
 * Builds the activity-retained component for one ExtrasHolder.
 */
public interface ActivityRetainedComponentBuilder {
    ActivityRetainedComponentBuilder extrasHolder(ExtrasHolder extrasHolder);

    ActivityRetainedComponent build();
}
