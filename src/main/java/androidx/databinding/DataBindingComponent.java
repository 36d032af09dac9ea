package androidx.databinding;

/**
 * The data binding compiler generates this interface in the app (one getter per class that has
 * instance @BindingAdapter methods); databinding-runtime refers to it but does not ship it.
 */
public interface DataBindingComponent {
}
