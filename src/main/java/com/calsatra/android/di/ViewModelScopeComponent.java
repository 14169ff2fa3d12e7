package com.calsatra.android.di;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * ViewModel level: one instance per ViewModel built, holding the ViewModel providers by class.
 */
public abstract class ViewModelScopeComponent implements ViewModelComponent, GeneratedComponent {

    public abstract Map<Class<?>, Provider<ViewModel>> viewModelMap();

    public abstract Map<Class<?>, Object> otherBindings();
}
