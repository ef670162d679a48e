/*
 * Drives the new-project wizard through its widgets and checks the projects it creates. Each setUp
 * writes a zip template under a vendor, toolchain and series folder, opens the wizard without
 * blocking, and takes the first page's control. Each test finds widgets by type and position, sets
 * values, fires selection events, and presses Next or Finish. It then checks the dialog state and
 * the files in the workspace project. tearDown closes the dialog if it is still open, deletes both
 * project names the tests use, and removes the template and temporary folders.
 */
package wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NewProjectWizardIT {

    /**
     * setUp puts the template under VENDOR/RISC-V/ItSer, which matches the Vendor, Toolchain and
     * Series keys written into the template's .template entry.
     */
    private static final File VENDOR = new File(Platform.getInstallLocation().getURL().getFile(), "template/wizard/ItWizVen");
    /**
     * Serves as the project's other location in the self-define test, and is deleted in tearDown.
     */
    private final File tmp = new File(System.getProperty("java.io.tmpdir"), "wizIT");
    private Dlg dialog;
    private Composite page;

    /** The wizard's dialog with its protected Finish made reachable. */
    static class Dlg extends WizardDialog {
        /**
         * Parented on the active workbench window's shell. Without setBlockOnOpen(false), open()
         * would run its own event loop until the dialog closed, and the test thread could never
         * reach the widgets.
         */
        Dlg(NewProjectWizard wizard) {
            super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
            setBlockOnOpen(false);
        }

        /**
         * Reads the button's enabled state, so it shows what the dialog computed from page
         * completeness, not just what the wizard reports.
         */
        boolean canFinish() {
            return getButton(IDialogConstants.FINISH_ID).isEnabled();
        }

        /**
         * finishPressed is protected in WizardDialog. When the wizard accepts the finish, the
         * dialog closes and getShell() becomes null, which the tests assert.
         */
        void finish() {
            finishPressed();
        }

        boolean canGoNext() {
            return getButton(IDialogConstants.NEXT_ID).isEnabled();
        }

        void next() {
            nextPressed();
        }
    }

    @Before
    public void setUp() throws Exception {
        File series = new File(VENDOR, "RISC-V/ItSer");
        series.mkdirs();
        // The name, target path and launch values are all "old", so the finish test can prove each
        // one was rewritten to the new project name.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(series, "ItWizTpl.zip")))) {
            entry(out, ".project", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>old</name>"
                    + "<comment></comment><projects></projects><buildSpec></buildSpec><natures></natures></projectDescription>");
            entry(out, ".template", "Target Path=obj\\old.hex\nVendor=ItWizVen\nToolchain=RISC-V\nSeries=ItSer\nDescription=Demo text");
            entry(out, ".launch", "<launchConfiguration type=\"t\">"
                    + "<stringAttribute key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"old\"/>"
                    + "<stringAttribute key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"obj/old.elf\"/></launchConfiguration>");
            entry(out, "src/main.c", "int main(void) { return 0; }\n");
        }
        NewProjectWizard wizard = new NewProjectWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        dialog = new Dlg(wizard);
        dialog.open();
        // The page control exists only after open(), so it is read here rather than before the
        // dialog is shown.
        page = (Composite) wizard.getPages()[0].getControl();
    }

    @After
    public void tearDown() throws Exception {
        // A successful Finish has already closed the dialog and cleared its shell, so close only
        // when it is still open.
        if (dialog.getShell() != null) {
            dialog.close();
        }
        for (String name : new String[] { "ItWizProj", "ItWizSelf" }) {
            ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
        }
        // The whole vendor folder goes, not just the series folder, so no test template is left
        // behind in the install location.
        FileTool.deleteFolder(VENDOR.getPath());
        FileTool.deleteFolder(tmp.getPath());
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    /**
     * Walks depth-first, adding each parent before its children in getChildren order. text(index)
     * depends on this order being stable.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add((T) control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** Text fields of the page in order: name, location, filter, description. */
    private Text text(int index) {
        return find(page, Text.class, new ArrayList<>()).get(index);
    }

    /**
     * setSelection alone sends no event, so the listener is notified by hand. Every button with
     * this label is changed, not only the first.
     */
    private void click(String label, boolean selected) {
        for (Button button : find(page, Button.class, new ArrayList<>())) {
            if (button.getText().equals(label)) {
                button.setSelection(selected);
                button.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    /**
     * Reads straight from the file system at the project's location rather than through workspace
     * resources.
     */
    private static String read(IProject project, String file) throws Exception {
        return Files.readString(new File(project.getLocation().toFile(), file).toPath());
    }

    @Test
    public void finishCreatesProjectFromTemplate() throws Exception {
        // Clearing the NewWizardPage_0 option must hide the test vendor. After checking it again,
        // the lowercase filter must still find the template. It must also fill the name from the
        // zip's file name and the description from the Description key.
        Tree vendors = find(page, Tree.class, new ArrayList<>()).get(0);
        click(Messages.NewWizardPage_0, false);
        for (TreeItem item : vendors.getItems()) {
            assertFalse(item.getText().equals("ItWizVen"));
        }
        click(Messages.NewWizardPage_0, true);
        text(2).setText("itwiztpl");
        assertEquals("ItWizVen", vendors.getItem(0).getText());
        assertEquals("ItWizTpl", text(0).getText());
        assertEquals("Demo text", text(3).getText());

        // Finishing under a new name must rewrite the target path in .template, the name in
        // .project and both launch values, and add a .wvproj named after the project.
        text(0).setText("ItWizProj");
        assertTrue(dialog.canFinish());
        dialog.finish();

        assertNull(dialog.getShell());
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ItWizProj");
        assertTrue(project.isOpen());
        assertTrue(project.getFile("src/main.c").exists());
        assertTrue(project.getFile("ItWizProj.wvproj").exists());
        assertTrue(read(project, ".template").contains("Target Path=obj\\ItWizProj.hex\nVendor=ItWizVen"));
        assertTrue(read(project, ".project").contains("<name>ItWizProj</name>"));
        String launch = read(project, ".launch");
        assertTrue(launch.contains("value=\"ItWizProj\"") && launch.contains("value=\"obj/ItWizProj.elf\""));
    }

    @Test
    public void nameRulesDisableFinish() {
        // A blank name and a name with '=' each expect an exact message. For "a/b" only the
        // presence of an error is checked. Every case must leave the page incomplete and Finish
        // disabled.
        String[][] cases = { { " ", Messages.NewWizardPage_11 }, { "a(b=c", NLS.bind(Messages.NewWizardPage_10, '=') },
                { "a/b", null } };
        for (String[] c : cases) {
            text(0).setText(c[0]);
            String error = dialog.getCurrentPage().getErrorMessage();
            assertNotNull(c[0], error);
            if (c[1] != null) {
                assertEquals(c[1], error);
            }
            assertFalse(dialog.getCurrentPage().isPageComplete());
            assertFalse(dialog.canFinish());
        }
        // A valid name must clear the error, showing the checks are undone and not left in place.
        text(0).setText("ok");
        assertNull(dialog.getCurrentPage().getErrorMessage());
        assertTrue(dialog.canFinish());
    }

    @Test
    public void selfDefineWritesToolchainAtOtherLocation() throws Exception {
        // With NewWizardPage_20 selected, both Finish and Next stay disabled until a name is
        // typed.
        click(Messages.NewWizardPage_20, true);
        assertFalse(dialog.canFinish());
        assertFalse(dialog.canGoNext());
        text(0).setText("ItWizSelf");
        assertTrue(dialog.canGoNext());
        // The final assertion expects the second combo entry, with the two options cleared, to
        // produce a .template holding only Toolchain=ARM.
        find(page, Combo.class, new ArrayList<>()).get(0).select(1);
        click(Messages.NewWizardPage_4, false);
        click(Messages.NewWizardPage_26, false);
        tmp.mkdirs();
        text(1).setText(tmp.getPath());
        dialog.next();
        assertTrue(dialog.getCurrentPage() instanceof NewWizardPage2);
        dialog.finish();

        assertNull(dialog.getShell());
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ItWizSelf");
        // Both sides are made canonical because the temporary directory and the workspace location
        // can spell the same folder differently.
        assertEquals(tmp.getCanonicalFile(), project.getLocation().toFile().getCanonicalFile());
        assertEquals("Toolchain=ARM\n", read(project, ".template"));
    }

    /** Closes the next MessageDialog that opens and records its labels. */
    private static List<String> closeNextMessage() {
        // Call this before the action that opens the dialog. The timer polls every 100 ms on the
        // UI thread and also runs inside the message dialog's own event loop. A JFace window
        // stores itself as its shell's data, which is how the dialog is found. The list fills
        // later, so read it only after the blocking action returns.
        List<String> shown = new ArrayList<>();
        Display display = Display.getCurrent();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof MessageDialog) {
                        find(shell, Label.class, new ArrayList<>()).forEach(l -> shown.add(l.getText()));
                        ((MessageDialog) shell.getData()).close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        return shown;
    }

    @Test
    public void createFolderDialogStaysOpenWithoutAName() {
        // Pressing OK with no folder name must show the message and leave the dialog open.
        CreateFolderDialog folder = new CreateFolderDialog(dialog.getShell());
        folder.setBlockOnOpen(false);
        folder.open();
        List<String> shown = closeNextMessage();
        folder.okPressed();
        assertTrue(shown.contains(importDialog.Messages.NewImportDialog_9));
        assertNotNull(folder.getShell());
        folder.close();
    }

    @Test
    public void existingProjectNameIsRefused() throws Exception {
        IProject existing = ResourcesPlugin.getWorkspace().getRoot().getProject("ItWizProj");
        // The project is created but not opened. Finish must report the name clash, keep the
        // wizard open, and write no .wvproj into the existing project.
        existing.create(null);
        text(2).setText("itwiztpl");
        text(0).setText("ItWizProj");
        List<String> shown = closeNextMessage();
        dialog.finish();

        assertTrue(shown.contains(NLS.bind(Messages.NewProjectWizard_3, "ItWizProj")));
        assertNotNull(dialog.getShell());
        assertFalse(existing.getFile("ItWizProj.wvproj").exists());
    }
}
