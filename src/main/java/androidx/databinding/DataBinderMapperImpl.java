package androidx.databinding;

/**
 * The app's root binding mapper, which DataBindingUtil loads by this name; the data binding compiler
 * writes it in a Gradle build. It merges the app module's mapper, named by its package so that it is
 * loaded on the first lookup, which in turn names the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.calsatra.android");
  }
}
