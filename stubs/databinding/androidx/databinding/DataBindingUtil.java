/*
 * Stand-in for the androidx data binding runtime: inflates a layout and asks the mappers for its
 * binding, the app's DataBinderMapperImpl first, then the mappers it depends on.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {

    private static final List<DataBinderMapper> sMappers = new ArrayList<>();

    static {
        addMapper(new com.cyvavia.voice.DataBinderMapperImpl());
    }

    private static void addMapper(DataBinderMapper mapper) {
        for (DataBinderMapper m : sMappers) {
            if (m.getClass() == mapper.getClass())
                return;
        }
        sMappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies())
            addMapper(dependency);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        // With attachToParent, this stub binds only the last child of parent, whereas the library
        // binds every view the inflation added. A layout that adds several views therefore
        // differs.
        if (attachToParent)
            root = parent.getChildAt(parent.getChildCount() - 1);
        for (DataBinderMapper mapper : sMappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
            if (binding != null)
                return (T) binding;
        }
        return null;
    }
}
