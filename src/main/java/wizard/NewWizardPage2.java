/*
 * Second wizard page that shows, read-only, the project name and the install-area file path
 * derived from it. createControl builds a two-column grid with a read-only name field and a
 * single-selection tree holding one empty item, then calls modifyProjName to fill both.
 * modifyProjName may be called before the controls exist; it then only remembers the name, and
 * createControl applies it later.
 */
package wizard;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows the project name and, as the first tree item, the template file a self-defined project
 * is recorded as. NewWizardPage.getSelectedTemplate reads that item's "TargetPath" data.
 */
public class NewWizardPage2 extends WizardPage {

    private String projectName;
    private Text textProjName;
    private Tree tree;

    public NewWizardPage2(String projectName) {
        super(Messages.NewWizardPage2_0);
        setTitle(Messages.NewWizardPage2_0);
        setDescription(Messages.NewWizardPage2_1);
        this.projectName = projectName;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(2, false));

        Label labelName = new Label(container, SWT.NONE);
        labelName.setText(Messages.NewWizardPage2_2);
        textProjName = new Text(container, SWT.BORDER | SWT.READ_ONLY);
        textProjName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label labelTree = new Label(container, SWT.NONE);
        labelTree.setText(Messages.NewWizardPage2_3);
        labelTree.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // The tree holds just the one item created next, and modifyProjName writes to item 0, so
        // that item must be created before modifyProjName is called.
        tree = new Tree(container, SWT.BORDER | SWT.SINGLE);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        new TreeItem(tree, SWT.NONE);
        modifyProjName(projectName);
    }

    /**
     * The target is &lt;install&gt;/template/wizard/&lt;name&gt; without ".zip", the same file
     * NewWizardPage names while this page does not exist.
     */
    public void modifyProjName(String name) {
        projectName = name;
        if (tree != null) {
            // For the name "demo", target is <install>/template/wizard/demo; the item shows that
            // path with ".zip" added, while the "TargetPath" data keeps it without the extension.
            String target = new File(Platform.getInstallLocation().getURL().getFile() + "template" //$NON-NLS-1$
                    + File.separator + "wizard", name).getAbsolutePath(); //$NON-NLS-1$
            textProjName.setText(name);
            tree.getItem(0).setText(target + ".zip"); //$NON-NLS-1$
            tree.getItem(0).setData("TargetPath", target); //$NON-NLS-1$
        }
    }

    public Tree getTree() {
        return tree;
    }
}
