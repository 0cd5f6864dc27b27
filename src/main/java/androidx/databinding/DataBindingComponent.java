package androidx.databinding;

/** What the data-binding compiler generates when no instance binding adapters exist: an empty component. */
public interface DataBindingComponent {
}
