package com.calsatra.android.viewmodel3

// Keys of the DI graph's ViewModel maps (di/DaggerComponents): each names its ViewModel class, which
// dagger's LazyClassKeyMap loads on first lookup. BindingKey keys the providers, ProvidedKey the
// key set that decides which ViewModels the DI factory builds; KeyProvider gives that set's value.

object PromotionViewModelBindingKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel3.PromotionViewModel"
}

object PromotionViewModelProvidedKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel3.PromotionViewModel"
}

object PromotionViewModelKeyProvider {
    @JvmStatic
    fun provide(): Boolean = true
}

object PromotionStateViewModelBindingKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel3.PromotionStateViewModel"
}

object PromotionStateViewModelProvidedKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel3.PromotionStateViewModel"
}

object PromotionStateViewModelKeyProvider {
    @JvmStatic
    fun provide(): Boolean = true
}

object MainActivityViewModelBindingKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel3.MainActivityViewModel"
}

object MainActivityViewModelProvidedKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel3.MainActivityViewModel"
}

object MainActivityViewModelKeyProvider {
    @JvmStatic
    fun provide(): Boolean = true
}

object MainViewModelBindingKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel.MainViewModel"
}

object MainViewModelProvidedKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel.MainViewModel"
}

object MainViewModelKeyProvider {
    @JvmStatic
    fun provide(): Boolean = true
}

object SplashViewModelBindingKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel.SplashViewModel"
}

object SplashViewModelProvidedKey {
    @JvmField
    val key: String = "com.calsatra.android.viewmodel.SplashViewModel"
}

object SplashViewModelKeyProvider {
    @JvmStatic
    fun provide(): Boolean = true
}
