package androidx.databinding;

/**
 * The data binding compiler generates this interface in each app: one getter per class holding instance
 * binding adapters. This app's layouts use none, so it declares no members.
 */
public interface DataBindingComponent {
}
