package android.databinding;

/**
 * The component interface data binding generates; empty because every BindingAdapter the layouts
 * use is a static method.
 */
public interface DataBindingComponent {
}
