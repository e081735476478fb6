package androidx.databinding;

/**
 * Written by hand in place of the mapper the data-binding compiler generates into an app:
 * DataBindingUtil creates it and asks it for the binding class of each layout. Like the generated
 * one, it merges the app's mapper, which brings in the library's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new net.evvotec.app.dltvelearning.DataBinderMapperImpl());
    }
}
