/*
 * forActivity and forFragment fetch the owner's InternalFactoryFactory through a DI entry point
 * and wrap the given delegate. The returned factory routes by class: a class in keys is built
 * through a fresh ViewModel component seeded with the owner's SavedStateHandle, which takes the
 * activity's intent extras or the fragment's arguments as defaults.
 */
package com.calsatra.android.viewmodel

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.savedstate.SavedStateRegistryOwner
import com.calsatra.android.di.ActivityScopeComponent
import com.calsatra.android.di.FragmentScopeComponent
import com.calsatra.android.di.ViewModelScopeComponent
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl

/**
 * Default ViewModel factories of the DI activities and fragments: a ViewModel bound in the DI graph
 * is built by a fresh ViewModel component with its SavedStateHandle; any other goes to the default
 * factory.
 */
object ViewModelFactories {

    /**
     * An activity without intent extras gets null default arguments.
     */
    @JvmStatic
    fun forActivity(activity: ComponentActivity, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        EntryPoints.get(activity, ActivityScopeComponent::class.java).viewModelBindings()
            .fromOwner(activity, activity.intent?.extras, delegate)

    @JvmStatic
    fun forFragment(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        EntryPoints.get(fragment, FragmentScopeComponent::class.java).viewModelBindings()
            .fromOwner(fragment, fragment.arguments, delegate)

    class InternalFactoryFactory(
        private val keys: Map<Class<*>, Boolean>,
        private val builder: ViewModelComponentBuilder,
    ) {
        // keys decides the routing and the component's viewModelMap decides the construction; a
        // class in keys but missing from the map throws IllegalStateException.
        fun fromOwner(owner: SavedStateRegistryOwner, defaultArgs: Bundle?, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory {
            val bound = object : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    // One component per created ViewModel, each with its own handle and retained
                    // lifecycle.
                    val component = builder.savedStateHandle(handle).viewModelLifecycle(RetainedLifecycleImpl()).build()
                    val provider = (component as ViewModelScopeComponent).viewModelMap()[modelClass]
                        ?: throw IllegalStateException("No ViewModel bound for ${modelClass.name}")
                    // cast checks the provider's result against modelClass and throws
                    // ClassCastException on a mismatch.
                    return modelClass.cast(provider.get())!!
                }
            }
            return object : ViewModelProvider.Factory {
                /**
                 * Only containsKey is checked, so a class mapped to false in keys is still built
                 * through the DI graph.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    if (keys.containsKey(modelClass)) bound.create(modelClass, extras) else delegate.create(modelClass, extras)
            }
        }
    }
}
