package androidx.databinding;

/**
 * DataBindingUtil instantiates this class by name. It chains the app's mapper, as the data binding
 * compiler would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.eldatec.DataBinderMapperImpl());
  }
}
