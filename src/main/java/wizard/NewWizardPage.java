/*
 * Builds the first page of a new-project wizard, where the user names the project, picks where it
 * goes, and either chooses a template .zip from a vendor/toolchain/series folder tree or switches
 * to self-define mode. `addItemsToLeftTree` fills the left tree from the wizard's vendor list.
 * `initSelection` or the left-tree listener then fills the right tree with the chosen series'
 * templates. Picking a template writes its name into the project-name box, which reruns name
 * validation and recomputes page completeness in `updateButtons`. `getNextPage` creates the second
 * page on demand. The public getters read the current selection back out of the trees and widgets.
 */
package wizard;

import convertProjectUtil.XmlMofidyUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.wb.swt.ResourceManager;

public class NewWizardPage extends WizardPage {

    /**
     * Loaded once per class and shared by every page instance; used as the icons for vendor,
     * series and template tree items respectively.
     */
    private static Image imgVendor = ResourceManager.getPluginImage("com.mounriver.project", "icon/vendor.png"); //$NON-NLS-1$ //$NON-NLS-2$
    private static Image imgSeries = ResourceManager.getPluginImage("com.mounriver.project", "icon/series.png"); //$NON-NLS-1$ //$NON-NLS-2$
    private static Image imgType = ResourceManager.getPluginImage("com.mounriver.project", "icon/type.png"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final String EMPTY_STR = ""; //$NON-NLS-1$
    /**
     * Checked by the name listener before workspace validation; the first array entry found in the
     * name is the one reported.
     */
    private static final char[] FORBIDDEN_CHAR = { '=', ',', '$', '#', '*', '&', '(', ')', '{', '}' };

    private Text textProjName;
    private Text projectLocation;// project Path
    private Tree treeLeftExist;// vendor/series tree
    private Tree treeRightExist;// Template selection tree
    private Text textIntro;// Description text box
    private Button btnSelfDefineMode;
    /**
     * Set only by the self-define checkbox listener; when true, the vendor/series/toolchain
     * getters return empty strings and `getSelectedTemplate` builds a path instead of reading the
     * right tree.
     */
    private boolean selfDefine = false;
    /**
     * Returned as-is by `canFlipToNextPage` and recomputed on every `updateButtons` call.
     */
    private boolean fNextPageEnabled = false;
    private Label labelVSExist;
    private Label labelTypeExist;
    private Composite container;
    private Composite compTree;
    /**
     * Created on demand by the first `getNextPage` call; while still null, `getSelectedTemplate`
     * builds its self-define path itself.
     */
    private NewWizardPage2 page2;
    /**
     * Starts true and is rewritten by the project-name listener on every edit, including edits
     * made through `updateProjName`.
     */
    private boolean nameValid = true;

    private Text textFilter;
    private Button btnRV;
    private Button btnARM;
    private Combo comboSelfDefineToolchain;

    private Button createDirButton;// create project directory
    /**
     * Mirrors `createDirButton`; defaults to true to match the checkbox's initial selected state.
     */
    private boolean bCreateDir = true;// create project directory(bool)
    private Button browseButton;
    private Label labelLocation;

    /**
     * The page starts incomplete; completeness changes only once the name listener runs
     * `updateButtons`.
     */
    public NewWizardPage() {

        super(Messages.NewWizardPage_1);
        setTitle(Messages.NewWizardPage_1);
        setDescription(Messages.NewWizardPage_2);

        setPageComplete(false);
    }

    /**
     * Widgets are created first and the trees filled next; the remaining listeners are attached
     * last, so the initial fill fires no checkbox, filter or tree handlers. The name listener is
     * attached before the fill, though, so setting the first template name validates it.
     */
    public void createControl(Composite parent) {

        initializeDialogUnits(parent);

        container = new Composite(parent, SWT.FILL);
        setControl(container);

        GridLayout layout = new GridLayout(3, false);
        layout.verticalSpacing = 5;
        container.setLayout(layout);

        Label labelName = new Label(container, SWT.NONE);
        labelName.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        labelName.setText(Messages.NewWizardPage_3);

        textProjName = new Text(container, SWT.BORDER);
        textProjName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Checks run in a fixed order: blank name, forbidden character, then workspace validation.
        // Each failure shows its own error, clears `nameValid`, refreshes the buttons and stops,
        // so only the first problem found is reported.
        textProjName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String name = textProjName.getText();

                if (name.trim().isEmpty()) {
                    setErrorMessage(Messages.NewWizardPage_11);
                    nameValid = false;
                    updateButtons();
                    return;
                }

                // Scans the forbidden list in array order, not name order. For the name "a#b=c",
                // '=' is reported because it precedes '#' in `FORBIDDEN_CHAR`.
                for (char ch : FORBIDDEN_CHAR) {
                    if (name.indexOf(ch) != -1) {
                        setErrorMessage(NLS.bind(Messages.NewWizardPage_10, ch));
                        nameValid = false;
                        updateButtons();
                        return;
                    }
                }

                // Applies the workspace's own project-name rules to whatever passed the character
                // checks above.
                IStatus nameStatus = IDEWorkbenchPlugin.getPluginWorkspace().validateName(name, IResource.PROJECT);
                if (!nameStatus.isOK()) {
                    setErrorMessage(nameStatus.getMessage());
                    nameValid = false;
                    updateButtons();
                    return;
                }

                // Passing null clears any earlier error, so a corrected name removes the message.
                setErrorMessage(null);
                nameValid = true;
                updateButtons();
            }
        });

        Button useDefaultsButton = new Button(container, SWT.CHECK);
        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd.horizontalIndent = 5;
        useDefaultsButton.setLayoutData(gd);
        useDefaultsButton.setText(Messages.NewWizardPage_4);
        useDefaultsButton.setSelection(true);
        // Checking "use defaults" resets the location to the workspace path, forces
        // create-directory on and locks the location controls. Unchecking clears the location and
        // unlocks the browse button. The location text keeps its `READ_ONLY` style, so a custom
        // path can only come from the directory dialog.
        useDefaultsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (projectLocation != null) {
                    if (useDefaultsButton.getSelection()) {
                        createDirButton.setEnabled(false);
                        createDirButton.setSelection(true);
                        projectLocation.setText(getWorkSpacePath());
                        projectLocation.setToolTipText(getWorkSpacePath());
                        projectLocation.setEnabled(false);// not manually
                        browseButton.setEnabled(false);
                        labelLocation.setEnabled(false);
                    } else {
                        createDirButton.setEnabled(true);
                        projectLocation.setText(EMPTY_STR);
                        projectLocation.setEnabled(true);
                        browseButton.setEnabled(true);
                        labelLocation.setEnabled(true);
                    }
                    // Re-read here because the `setSelection` call above does not fire the
                    // create-dir checkbox's own listener, which would otherwise leave `bCreateDir`
                    // stale.
                    bCreateDir = createDirButton.getSelection();
                }
            }
        });

        createDirButton = new Button(container, SWT.CHECK);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gd.horizontalIndent = 10;
        createDirButton.setLayoutData(gd);
        createDirButton.setText(Messages.NewWizardPage_26);
        createDirButton.setSelection(true);
        createDirButton.setEnabled(false);
        createDirButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                bCreateDir = createDirButton.getSelection();
            }
        });

        labelLocation = new Label(container, SWT.NONE);
        labelLocation.setText(Messages.NewWizardPage_27);
        labelLocation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        labelLocation.setEnabled(false);

        // Initialised to the workspace path, which `getLocation` treats as "default" and turns
        // into null.
        projectLocation = new Text(container, SWT.BORDER | SWT.READ_ONLY);
        projectLocation.setText(getWorkSpacePath());
        projectLocation.setToolTipText(getWorkSpacePath());
        projectLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        projectLocation.setEnabled(false);// Do not modify the path artificially

        browseButton = new Button(container, SWT.PUSH);
        browseButton.setText(Messages.NewWizardPage_6);
        GridData gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        browseButton.setLayoutData(gData);
        browseButton.setEnabled(false);
        browseButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog directoryDialog = new DirectoryDialog(container.getShell());
                directoryDialog.setText(Messages.NewWizardPage_7);
                directoryDialog.setMessage(Messages.NewWizardPage_8);
                // `open` returns null when the dialog is cancelled, so the previous location
                // stays.
                String path = directoryDialog.open();
                if (path != null) {
                    projectLocation.setText(path);
                    projectLocation.setToolTipText(path);
                }
            }
        });

        // SelfDefineMode
        Composite groupSelfDefine = new Composite(container, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        groupSelfDefine.setLayoutData(gd);
        groupSelfDefine.setLayout(new GridLayout(3, false));

        // Starts from `selfDefine`, which is false here, so the page opens in template mode.
        btnSelfDefineMode = new Button(groupSelfDefine, SWT.CHECK);
        btnSelfDefineMode.setText(Messages.NewWizardPage_20);
        btnSelfDefineMode.setSelection(selfDefine);

        btnSelfDefineMode.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        Label labelSelfDefineToolchain = new Label(groupSelfDefine, SWT.NONE);
        gd = new GridData();
        gd.horizontalIndent = 10;
        labelSelfDefineToolchain.setLayoutData(gd);
        labelSelfDefineToolchain.setText(Messages.NewWizardPage_25);

        comboSelfDefineToolchain = new Combo(groupSelfDefine, SWT.DROP_DOWN | SWT.READ_ONLY);
        comboSelfDefineToolchain.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Item order matters: `getSelfDefineToolchain` maps index 0 and index 1 to its two
        // toolchain strings.
        comboSelfDefineToolchain.setItems(new String[] { "RISC-V Cross GCC", "ARM Cross GCC" });
        comboSelfDefineToolchain.select(0);
        comboSelfDefineToolchain.setEnabled(false);

        // Templates
        Group groupTemplate = new Group(container, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        groupTemplate.setLayoutData(gd);
        groupTemplate.setLayout(new GridLayout(4, false));

        btnRV = new Button(groupTemplate, SWT.CHECK);
        btnRV.setText(Messages.NewWizardPage_0);

        btnARM = new Button(groupTemplate, SWT.CHECK);
        btnARM.setText(Messages.NewWizardPage_24);

        // Both start selected to match the `redraw(true, true, ...)` call that performs the
        // initial fill.
        btnRV.setSelection(true);
        btnARM.setSelection(true);

        // filter text box
        Label labelFilter = new Label(groupTemplate, SWT.BEGINNING);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalAlignment = SWT.END;
        labelFilter.setLayoutData(gd);
        labelFilter.setText(Messages.NewWizardPage_23);

        textFilter = new Text(groupTemplate, SWT.BORDER);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.widthHint = 200;
        textFilter.setLayoutData(gd);

        // V/S/T trees
        compTree = new Composite(groupTemplate, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 4;
        compTree.setLayoutData(gd);
        // Two equal-width columns: the two header labels form the first row and the two trees the
        // second.
        compTree.setLayout(new GridLayout(2, true));

        labelVSExist = new Label(compTree, SWT.BEGINNING);// vendor series
        gd = new GridData();
        labelVSExist.setLayoutData(gd);
        labelVSExist.setText(Messages.NewWizardPage_18);

        labelTypeExist = new Label(compTree, SWT.BEGINNING);// type
        labelTypeExist.setLayoutData(new GridData(SWT.BEGINNING));
        labelTypeExist.setText(Messages.NewWizardPage_19);

        treeLeftExist = new Tree(compTree, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_BOTH);
        treeLeftExist.setLayoutData(gd);

        treeRightExist = new Tree(compTree, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_BOTH);
        treeRightExist.setLayoutData(gd);

        // description label
        Label labelIntro = new Label(container, SWT.BEGINNING);
        gd = new GridData(SWT.BEGINNING);
        gd.horizontalSpan = 3;
        labelIntro.setLayoutData(gd);
        labelIntro.setText(Messages.NewWizardPage_17);

        // Description text box
        textIntro = new Text(container, SWT.V_SCROLL | SWT.WRAP | SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        gd.widthHint = 600;
        gd.minimumHeight = 140;
        textIntro.setLayoutData(gd);

        // Add items to the trees
        redraw(true, true, EMPTY_STR);
        // After the unfiltered initial fill, the first template listed becomes the proposed
        // project name, which also runs the name listener.
        if (treeRightExist.getItemCount() > 0) {
            String name = treeRightExist.getItem(0).getText();
            updateProjName(name == null ? EMPTY_STR : name);
        }
        addListeners();
    }

    /**
     * Callers must dispose the old tree items first, because `addItemsToLeftTree` and
     * `initSelection` only append. `textFilter` must already exist since focus is moved to it.
     */
    private void redraw(boolean showRV, boolean showARM, String filter) {
        addItemsToLeftTree(showRV, showARM, filter);

        // logic for setting default selection for existing project
        initSelection(showRV, showARM, filter);

        textFilter.setFocus();
    }

    /**
     * Next is allowed only when `updateButtons` found self-define mode on and the name valid; in
     * template mode the page can be complete without a next page.
     */
    public boolean canFlipToNextPage() {
        return fNextPageEnabled;
    }

    /**
     * Returns the project name typed in the page, not the page name passed to the superclass.
     * `getNextPage` and `getSelectedTemplate` rely on this.
     */
    @Override
    public String getName() {
        return textProjName.getText();
    }

    /**
     * Converts the workspace root's forward slashes to backslashes, e.g. "C:/ws" becomes "C:\ws",
     * so it compares equal to what the location box shows.
     */
    public String getWorkSpacePath() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString().replace("/", "\\"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Null means the default workspace location. Any other text has backslashes turned into
     * forward slashes, e.g. "D:\proj" becomes "D:/proj". An empty box, after unchecking defaults
     * without browsing, comes back as "".
     */
    public String getLocation() {
        String loc = projectLocation.getText();
        if (loc.equals(getWorkSpacePath())) {
            return null;
        } else {
            return loc.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    // add vendor/series items to the left tree
    private void addItemsToLeftTree(boolean showRV, boolean showARM, String filter) {

        // Walks vendor folder, then toolchain folder, then series folder, then .zip files.
        // Toolchain folders named exactly "RISC-V" or "ARM" are skipped when their checkbox is
        // off; any other name is always walked.
        NewProjectWizard wizard = (NewProjectWizard) this.getWizard();
        // Must run before `getVendorlist` so the list reflects the folders as they are now.
        wizard.makeupVendorList();// make up vendor toolchain folders
        for (File fileV : wizard.getVendorlist()) {
            if (fileV.isDirectory()) {
                String vendor = fileV.getName();
                TreeItem tiVExist = null;
                for (File fileTc : fileV.listFiles()) {
                    if ((fileTc.getName().equals("RISC-V") && !showRV) //$NON-NLS-1$
                            || (fileTc.getName().equals("ARM") && !showARM)) { //$NON-NLS-1$
                        continue;
                    }
                    for (File fileS : fileTc.listFiles()) {
                        if (fileS.isDirectory()) {
                            boolean bFound = false;
                            for (File fileT : fileS.listFiles()) {
                                if (fileT.getName().endsWith(".zip")) {//$NON-NLS-1$
                                    // The filter is a case-insensitive substring test on the whole
                                    // file name, extension included. The filter "uart" keeps
                                    // "UART_Demo.zip", and the filter "zip" keeps every template.
                                    if (!filter.isEmpty() && !fileT.getName().toUpperCase().contains(filter.toUpperCase())) {
                                        continue;
                                    }
                                    // One matching template is enough to list the series, so the
                                    // scan stops there.
                                    bFound = true;
                                    break;
                                }
                            }
                            if (bFound) {
                                // The vendor item is created only when its first qualifying series
                                // is found, so vendors with no matching template never appear.
                                if (tiVExist == null) {
                                    tiVExist = new TreeItem(treeLeftExist, SWT.NONE);
                                }
                                tiVExist.setData(fileV);
                                tiVExist.setImage(imgVendor);
                                tiVExist.setText(vendor);

                                TreeItem tiSExist = new TreeItem(tiVExist, SWT.NONE);
                                String series = fileS.getName();
                                tiSExist.setData(fileS);
                                tiSExist.setImage(imgSeries);
                                tiSExist.setExpanded(true);
                                // The "series [toolchain]" text, e.g. "S1 [ARM]", is parsed back
                                // into its parts by `getSeries` and `getTc`.
                                tiSExist.setText(series + " [" + fileTc.getName() + "]");
                            }
                        }
                    }
                }
                if (tiVExist != null) {
                    tiVExist.setExpanded(true);
                }
            }
        }
    }

    /**
     * Selects the first series under the first vendor, lists its templates that pass the filter in
     * the right tree, then selects the first of them and shows its description. It does not touch
     * the project name; callers do that.
     */
    private void initSelection(boolean showRV, boolean showARM, String filter) {
        // logic for setting default selection for existing project
        if (treeLeftExist.getItemCount() > 0) {
            TreeItem tiV0Exist = treeLeftExist.getItem(0);
            if (tiV0Exist.getItemCount() > 0) {
                TreeItem tiS0Exist = tiV0Exist.getItem(0);
                File fileS0Exist = (File) tiS0Exist.getData();
                treeLeftExist.select(tiS0Exist);

                for (int i = 0; i < fileS0Exist.listFiles().length; i++) {
                    File fileTExist = fileS0Exist.listFiles()[i];
                    if (!filter.isEmpty() && !fileTExist.getName().toUpperCase().contains(filter.toUpperCase())) {
                        continue;
                    }

                    // The displayed name is everything before the first ".zip", so "Demo.zip"
                    // shows as "Demo".
                    int suffixPos = fileTExist.getName().indexOf(".zip");//$NON-NLS-1$
                    if (suffixPos != -1) {
                        TreeItem tiTExist = new TreeItem(treeRightExist, SWT.NONE);
                        tiTExist.setImage(imgType);
                        String name = fileTExist.getName().substring(0, suffixPos);
                        tiTExist.setText(name);
                        tiTExist.setData(fileTExist);
                    }
                }
                if (treeRightExist.getItemCount() > 0) {
                    treeRightExist.setSelection(treeRightExist.getItem(0));
                    updateStatus((File) treeRightExist.getItem(0).getData());
                } else {
                    // No template passed the filter, so a description from the previous list must
                    // not linger.
                    textIntro.setText(EMPTY_STR);
                }
            }
        }

        // Rebuilding while self-define is on keeps both trees disabled, consistent with the
        // self-define listener.
        treeLeftExist.setEnabled(!btnSelfDefineMode.getSelection());
        treeRightExist.setEnabled(!btnSelfDefineMode.getSelection());
    }

    // add listener
    private void addListeners() {

        // RISC-V check box
        btnRV.addSelectionListener(new SelectionAdapter() {
            // Like the ARM and filter handlers below, clears both trees, rebuilds them from the
            // current checkbox and filter state, then copies the newly selected template's name
            // and description. Nothing is copied when the rebuild selected no template.
            @Override
            public void widgetSelected(SelectionEvent e) {
                // remove left tree
                for (TreeItem treeItem : treeLeftExist.getItems()) {
                    treeItem.dispose();
                }

                // remove right tree
                for (TreeItem treeItem : treeRightExist.getItems()) {
                    treeItem.dispose();
                }

                redraw(btnRV.getSelection(), btnARM.getSelection(), textFilter.getText());

                if (treeRightExist.getSelectionCount() > 0) {
                    updateProjName(treeRightExist.getSelection()[0].getText());
                    updateStatus((File) treeRightExist.getSelection()[0].getData());
                }
            }
        });

        // ARM check box
        btnARM.addSelectionListener(new SelectionAdapter() {
            // Same rebuild as the RISC-V handler; the two checkboxes differ only in which
            // toolchain folder they hide.
            @Override
            public void widgetSelected(SelectionEvent e) {
                // remove left tree
                for (TreeItem treeItem : treeLeftExist.getItems()) {
                    treeItem.dispose();
                }

                // remove right tree
                for (TreeItem treeItem : treeRightExist.getItems()) {
                    treeItem.dispose();
                }

                redraw(btnRV.getSelection(), btnARM.getSelection(), textFilter.getText());

                if (treeRightExist.getSelectionCount() > 0) {
                    updateProjName(treeRightExist.getSelection()[0].getText());
                    updateStatus((File) treeRightExist.getSelection()[0].getData());
                }
            }
        });

        // filter text box
        textFilter.addModifyListener(new ModifyListener() {

            // Runs on every keystroke, so each character typed re-scans the template folders from
            // disk.
            @Override
            public void modifyText(ModifyEvent e) {
                // remove left tree
                for (TreeItem treeItem : treeLeftExist.getItems()) {
                    treeItem.dispose();
                }

                // remove right tree
                for (TreeItem treeItem : treeRightExist.getItems()) {
                    treeItem.dispose();
                }

                redraw(btnRV.getSelection(), btnARM.getSelection(), textFilter.getText());

                if (treeRightExist.getSelectionCount() > 0) {
                    updateProjName(treeRightExist.getSelection()[0].getText());
                    updateStatus((File) treeRightExist.getSelection()[0].getData());
                }
            }
        });

        // Custom way
        btnSelfDefineMode.addSelectionListener(new SelectionAdapter() {
            // Turning self-define on blanks the name, which makes the name listener flag it as
            // empty and clear `nameValid`. `selfDefine` is set afterwards so the `updateStatus`
            // call recomputes Next with the new mode. Next therefore stays off until a valid name
            // is typed. Turning it off restores the name and description from the selected
            // template.
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnSelfDefineMode.getSelection()) {
                    comboSelfDefineToolchain.setEnabled(true);
                    textFilter.setEnabled(false);
                    treeLeftExist.setEnabled(false);
                    treeRightExist.setEnabled(false);
                    btnRV.setEnabled(false);
                    btnARM.setEnabled(false);

                    updateProjName(EMPTY_STR);
                    selfDefine = true;
                    updateStatus(null);
                } else {
                    comboSelfDefineToolchain.setEnabled(false);
                    textFilter.setEnabled(true);
                    treeLeftExist.setEnabled(true);
                    treeRightExist.setEnabled(true);
                    btnRV.setEnabled(true);
                    btnARM.setEnabled(true);

                    selfDefine = false;

                    if (treeRightExist.getSelectionCount() > 0) {
                        updateProjName(treeRightExist.getSelection()[0].getText());
                        updateStatus((File) treeRightExist.getSelection()[0].getData());
                    }
                }
            }
        });

        // series tree
        treeLeftExist.addSelectionListener(new SelectionListener() {
            // Descends through first children to a leaf, so clicking a vendor selects its first
            // series. Every selected left item is therefore a series item, which the getters below
            // rely on.
            public void widgetSelected(SelectionEvent e) {
                if (e.item instanceof TreeItem) {
                    TreeItem ti = (TreeItem) e.item;
                    while (ti.getItemCount() > 0) {
                        ti = ti.getItem(0);
                    }

                    treeLeftExist.select(ti);
                    treeRightExist.removeAll();

                    File file = (File) ti.getData();// get file
                    int suffixPos;
                    for (int i = 0; i < file.listFiles().length; i++) {
                        File fileT = file.listFiles()[i];
                        suffixPos = fileT.getName().indexOf(".zip");// .zip//$NON-NLS-1$
                        if (suffixPos == -1) {
                            continue;
                        }

                        // Uses `contains` with the raw filter, so an empty filter lets every .zip
                        // through.
                        if (!fileT.getName().toUpperCase().contains(textFilter.getText().toUpperCase())) {
                            continue;
                        }

                        TreeItem tiT = new TreeItem(treeRightExist, SWT.NONE);
                        String name = fileT.getName().substring(0, suffixPos);// name without .zip
                        tiT.setText(name);
                        tiT.setData(fileT);
                        tiT.setImage(imgType);
                    }

                    // Select the first element by default
                    if (treeRightExist.getItemCount() > 0) {
                        treeRightExist.setSelection(treeRightExist.getItem(0));
                        updateProjName(treeRightExist.getItem(0).getText());
                        updateStatus((File) treeRightExist.getItem(0).getData());
                    } else {
                        textIntro.setText(EMPTY_STR);
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Template tree
        treeRightExist.addSelectionListener(new SelectionListener() {
            // Assumes a single selection exists; the tree was created with `SWT.SINGLE`.
            public void widgetSelected(SelectionEvent e) {
                TreeItem tiT = treeRightExist.getSelection()[0];
                File fileT = (File) tiT.getData();
                updateProjName(tiT.getText());
                updateStatus(fileT);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * A non-null file's description comes from the text after "Description=" in the content
     * returned by `getChipContent`. It is used only if the split yields exactly two parts, and
     * literal "\n" pairs become line breaks. "x Description=" gives one part, since `split` drops
     * trailing empty strings, and so leaves the box blank. A null file means self-define mode and
     * shows a fixed message. The buttons are refreshed in every case.
     */
    private void updateStatus(File fileT) {
        if (fileT != null) {
            String str = null;
            // template descriptor
            try {
                String result = XmlMofidyUtil.getInstance().getChipContent(fileT);
                String[] strArray = result.split("Description=");
                if (strArray.length == 2) {
                    str = strArray[1];
                }
            } catch (Exception e1) {
                // A failure to read the template leaves `str` null, so the description is blanked
                // rather than the page failing.
                e1.printStackTrace();
            }

            if (str != null) {
                textIntro.setText(str.replace("\\n", "\n"));
            } else {
                textIntro.setText(EMPTY_STR);
            }
        } else {
            textIntro.setText(Messages.NewWizardPage_22);
        }
        updateButtons();
    }

    private void updateButtons() {
        // Page completeness follows only nameValid. Next, to the page that records a self-defined
        // project, is enabled only in self-define mode with a valid name.
        fNextPageEnabled = selfDefine && nameValid;
        setPageComplete(nameValid);
    }

    /**
     * `setText` fires the name box's modify listener, so every call revalidates the name and
     * refreshes the buttons.
     */
    public void updateProjName(String name) {
        textProjName.setText(name);
    }

    /**
     * The first call creates the second page from the current name and registers it with the
     * wizard; later calls only push the current name into it. In both cases this page is marked
     * complete before the second page is returned.
     */
    public IWizardPage getNextPage() {
        if (page2 == null) {
            page2 = new NewWizardPage2(getName());
            NewProjectWizard wizard = (NewProjectWizard) this.getWizard();
            wizard.addPage(page2);
        } else {
            page2.modifyProjName(getName());
        }

        setPageComplete(true);
        return page2;
    }

    /**
     * Requires a left-tree selection; since that selection is always a series item, its parent
     * holds the vendor name.
     */
    public String getVendor() {
        if (selfDefine) {
            return EMPTY_STR;
        }
        return treeLeftExist.getSelection()[0].getParentItem().getText();
    }

    /**
     * The greedy pattern splits at the last bracketed part. For "S1 [ARM]", group 2 is "ARM"; for
     * "A [x] [ARM]" it is still "ARM". `matches` tests the whole text, and `find` then fills the
     * groups from the start.
     */
    private String getTc() {
        if (selfDefine) {
            return EMPTY_STR;
        } else {
            String text = treeLeftExist.getSelection()[0].getText();
            String regex = "(.*)\\[(.*)\\]";
            Pattern compileRx = Pattern.compile(regex);
            Matcher matcher = compileRx.matcher(text);
            if (Pattern.matches(regex, text)) {
                if (matcher.find()) {
                    return matcher.group(2);
                }
            }
            return EMPTY_STR;
        }
    }

    /**
     * Group 1 keeps the space before the bracket, so "S1 [ARM]" yields "S1 " with a trailing
     * space.
     */
    public String getSeries() {
        if (selfDefine) {
            return EMPTY_STR;
        } else {
            String text = treeLeftExist.getSelection()[0].getText();
            String regex = "(.*)\\[(.*)\\]";
            Pattern compileRx = Pattern.compile(regex);
            Matcher matcher = compileRx.matcher(text);
            if (Pattern.matches(regex, text)) {
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
            return EMPTY_STR;
        }
    }

    /**
     * In template mode, returns the selected .zip's absolute path, or null when nothing is
     * selected.
     */
    public String getSelectedTemplate() {
        if (!selfDefine) {
            TreeItem[] tiSelect = treeRightExist.getSelection();
            if (tiSelect.length > 0) {
                File fSelect = (File) tiSelect[0].getData();
                return fSelect.getAbsolutePath();
            }

            return null;
        } else {
            // Self-define mode
            if (page2 == null) {
                // Before the second page exists, builds a .zip path under the install location's
                // "template/wizard" folder from the getters and the project name.
                String str = Platform.getInstallLocation().getURL().getFile() + "template" + File.separator + "wizard"
                        + File.separator + getVendor() + File.separator + getTc() + File.separator + getSeries()
                        + File.separator + getName() + ".zip";
                File file = new File(str);
                return file.getAbsolutePath();
            } else {
                // Once the second page exists, its first tree item's "TargetPath" data gives the
                // path, and ".zip" is appended.
                return (String) page2.getTree().getItem(0).getData("TargetPath") + ".zip";
            }
        }
    }

    public boolean isSelfDefine() {
        return selfDefine;
    }

    // toolchain combox value
    public String getSelfDefineToolchain() {
        // A selection index of -1, meaning no selection, falls through to the empty string.
        if (comboSelfDefineToolchain.getSelectionIndex() == 0) {
            return "RISC-V";
        } else if (comboSelfDefineToolchain.getSelectionIndex() == 1) {
            return "ARM";
        }
        return EMPTY_STR;
    }

    /**
     * Reflects the create-directory checkbox as last updated by either checkbox listener.
     */
    public boolean isbCreateDir() {
        return bCreateDir;
    }
}
