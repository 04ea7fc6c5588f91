/*
 * Stand-in for the androidx data binding runtime: the app declares no binding adapters.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
