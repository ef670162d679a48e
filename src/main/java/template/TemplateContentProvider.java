package template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the template manager's tree. The input is the list of vendor folders of
 * &lt;install&gt;/template/wizard; a vendor's children are the series folders of all its
 * toolchains, a series' children are its template zips. Only templates whose file name contains the
 * filter (ignoring case) are shown, and vendors and series left without one are hidden.
 */
public class TemplateContentProvider implements ITreeContentProvider {

    private static final File DIR_WIZARD = new File(
            Platform.getInstallLocation().getURL().getFile() + "template" + File.separator + "wizard"); //$NON-NLS-1$ //$NON-NLS-2$

    private String filter = ""; //$NON-NLS-1$

    public void setFilter(String filter) {
        this.filter = filter.toUpperCase();
    }

    /**
     * A vendor folder sits right under &lt;install&gt;/template/wizard; the label provider tells
     * vendors from series by this.
     */
    static boolean isVendor(File file) {
        return DIR_WIZARD.equals(file.getParentFile());
    }

    @Override
    public Object[] getElements(Object inputElement) {
        List<File> vendors = new ArrayList<>();
        for (Object vendor : (List<?>) inputElement) {
            if (hasChildren(vendor)) {
                vendors.add((File) vendor);
            }
        }
        return vendors.toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        File file = (File) parentElement;
        List<File> children = new ArrayList<>();
        if (!file.isDirectory()) {
            return children.toArray();
        }
        if (isVendor(file)) {
            for (File fileTc : file.listFiles()) {
                if (fileTc.isDirectory()) {
                    for (File fileS : fileTc.listFiles()) {
                        if (hasChildren(fileS)) {
                            children.add(fileS);
                        }
                    }
                }
            }
        } else {
            for (File fileT : file.listFiles()) {
                if (fileT.getName().endsWith(".zip") && fileT.getName().toUpperCase().contains(filter)) { //$NON-NLS-1$
                    children.add(fileT);
                }
            }
        }
        return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        File file = (File) element;
        if (isVendor(file)) {
            return null;
        }
        // A series' parent in the tree is its vendor: the toolchain level is not shown.
        return file.getName().endsWith(".zip") ? file.getParentFile() : file.getParentFile().getParentFile(); //$NON-NLS-1$
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
