package wizard;

import importOperation.ImportUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a project from a template zip under &lt;install&gt;/template/wizard, or an empty project
 * in self-define mode.
 */
public class NewProjectWizard extends Wizard implements INewWizard {

    private NewWizardPage page;
    private List<File> vendorList = new ArrayList<File>();

    public NewProjectWizard() {
        setWindowTitle(Messages.NewProjectWizard_0);
        setNeedsProgressMonitor(true);
        // NewWizardPage adds the second page only when Next is pressed.
        setForcePreviousAndNextButtons(true);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The project comes from the page's values only, so the selection is not kept.
    }

    @Override
    public void addPages() {
        page = new NewWizardPage();
        addPage(page);
    }

    /**
     * Fills the vendor list with the folders of &lt;install&gt;/template/wizard, sorted by name.
     * A missing folder leaves the list empty.
     */
    public void makeupVendorList() {
        vendorList.clear();
        File[] files = new File(Platform.getInstallLocation().getURL().getFile() + "template" + File.separator //$NON-NLS-1$
                + "wizard").listFiles(File::isDirectory); //$NON-NLS-1$
        if (files != null) {
            Arrays.sort(files);
            vendorList.addAll(Arrays.asList(files));
        }
    }

    public List<File> getVendorlist() {
        return vendorList;
    }

    @Override
    public boolean performFinish() {
        final String name = page.getName();
        if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
            MessageDialog.openError(getShell(), Messages.NewProjectWizard_2, NLS.bind(Messages.NewProjectWizard_3, name));
            return false;
        }
        // The widgets are read here, on the UI thread, before the work moves to another thread.
        final boolean selfDefine = page.isSelfDefine();
        final boolean bCreateDir = page.isbCreateDir();
        final String template = page.getSelectedTemplate();
        final String vendor = page.getVendor();
        final String series = page.getSeries();
        final String location = page.getLocation();
        final String toolchain = page.getSelfDefineToolchain();

        IRunnableWithProgress op = monitor -> {
            // importProjectFromZip reports 9 units of work.
            monitor.beginTask(NLS.bind(Messages.NewProjectWizard_1, name), 9);
            try {
                if (selfDefine) {
                    monitor.subTask(Messages.NewProjectWizard_11);
                    createSelfDefineProject(bCreateDir, name, location, toolchain);
                } else {
                    monitor.subTask(NLS.bind(Messages.NewProjectWizard_7, new File(template).getName()));
                    ImportUtil.importProjectFromZip(bCreateDir, vendor, series, name, location, template, monitor);
                }
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            } finally {
                monitor.done();
            }
        };
        try {
            getContainer().run(true, false, op);
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
            MessageDialog.openError(getShell(), Messages.NewProjectWizard_10,
                    NLS.bind(Messages.NewProjectWizard_6, e.getTargetException().getMessage()));
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * Creates the project where importProjectFromZip would (default location when location is
     * null, else location, with the name appended when bCreateDir) and records the toolchain in
     * its .template.
     */
    private static void createSelfDefineProject(boolean bCreateDir, String name, String location, String toolchain)
            throws Exception {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription description = workspace.newProjectDescription(name);
        if (location != null) {
            description.setLocationURI(URIUtil.toURI(bCreateDir ? location + File.separator + name : location));
        }
        IProject project = workspace.getRoot().getProject(name);
        project.create(description, null);
        project.open(null);
        String content = "Toolchain=" + toolchain + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        project.getFile(".template").create( //$NON-NLS-1$
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
    }
}
