package androidx.databinding;

/**
 * Written by hand in place of the interface the data-binding compiler generates into an app that
 * uses data binding. It lists the binding-adapter instances the layouts need; this app's adapters
 * (net.evvotec.util.BindingAdapters) are all static, so it has no members.
 */
public interface DataBindingComponent {
}
