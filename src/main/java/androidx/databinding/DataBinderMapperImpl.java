package androidx.databinding;

/** What the data-binding compiler generates for the app: DataBindingUtil's mapper, joined to the app's own. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.quatalio.astros_server.miraair.DataBinderMapperImpl());
    }
}
