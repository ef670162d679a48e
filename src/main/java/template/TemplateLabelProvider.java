package template;

import java.io.File;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Labels of the template manager's tree: a vendor by its folder name, a series as
 * "series [toolchain]", a template by its zip name without ".zip".
 */
public class TemplateLabelProvider extends LabelProvider {

    private static final String PLUGIN_ID = "com.mounriver.project"; //$NON-NLS-1$

    @Override
    public String getText(Object element) {
        File file = (File) element;
        if (file.getName().endsWith(".zip")) { //$NON-NLS-1$
            return file.getName().substring(0, file.getName().length() - ".zip".length()); //$NON-NLS-1$
        }
        if (TemplateContentProvider.isVendor(file)) {
            return file.getName();
        }
        return file.getName() + " [" + file.getParentFile().getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public Image getImage(Object element) {
        File file = (File) element;
        if (file.getName().endsWith(".zip")) { //$NON-NLS-1$
            return ResourceManager.getPluginImage(PLUGIN_ID, "icon/type.png"); //$NON-NLS-1$
        }
        if (TemplateContentProvider.isVendor(file)) {
            return ResourceManager.getPluginImage(PLUGIN_ID, "icon/vendor.png"); //$NON-NLS-1$
        }
        return ResourceManager.getPluginImage(PLUGIN_ID, "icon/series.png"); //$NON-NLS-1$
    }
}
