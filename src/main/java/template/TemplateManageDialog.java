/*
 * Manages project templates kept as zip files under the install location's template/wizard folder,
 * where each zip sits in a vendor, toolchain and series directory. refreshTree fills inputList
 * with the entries of the wizard folder, and the tree viewer draws them through the content and
 * label providers; the filter text is passed to the content provider before each refresh.
 * Selecting a zip fills the read-only vendor, series, type and description fields and switches the
 * file buttons on. Import, export, copy and delete change files on disk straight away and then
 * call refreshTree so the tree shows the new folder state. Several handlers find the vendor,
 * toolchain and series names by walking up parent directories, so they rely on each zip sitting
 * exactly three levels below its vendor directory.
 */
package template;

import convertProjectUtil.XmlMofidyUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.ResourceManager;

/**
 * 点击配置页面，显示模板管理器
 */
public class TemplateManageDialog extends TitleAreaDialog {
    /**
     * Used to clear the detail fields when the dialog is built.
     */
    private static final String EMPTY_STR = "";

    /**
     * The toolbar icons are loaded once for the class from the plugin bundle and are shared by
     * every dialog instance. Each icon is also used for the item's hot and disabled states.
     */
    private static Image imgExpandAll = ResourceManager.getPluginImage("com.mounriver.project", "icon/expandall.gif");

    private static Image imgCollapseAll = ResourceManager.getPluginImage("com.mounriver.project",
            "icon/collapseall.gif");

    /**
     * Captures the digits that follow an underscore in a template name. The leading .* is greedy,
     * so the last such run wins: "Demo_2_15" gives 15. The copy action uses this to carry on the
     * numbering.
     */
    private static Pattern pattern = Pattern.compile(".*_([0-9]+).*");

    private String title;

    private final String headerTitle;

    private final String message;

    private TreeViewer treeViewer;

    private Tree tree;

    /**
     * The tree viewer's input. refreshTree clears and refills this same instance rather than
     * replacing it, so the viewer, which receives it once in createDialogArea, sees the new
     * entries on its next refresh.
     */
    private ArrayList<File> inputList = new ArrayList<>();

    private Button btnImport;

    private Button btnExport;

    private Button btnCopy;

    private Button btnDelete;

    private ToolItem itemCollapseAll;

    private ToolItem itemExpandAll;

    private Text textFilter;

    /**
     * Receives the current filter text before each refresh of the tree.
     */
    private TemplateContentProvider templateContentProvider;

    private TemplateLabelProvider templateLabelProvider;

    /**
     * Filled by the first tree selection listener. textSeries shows the series name followed by
     * the toolchain name in brackets.
     */
    private Text textVendor;

    private Text textSeries;

    private Text textType;

    private Text textDetail;

    public TemplateManageDialog(Shell parentShell) {
        // Takes the title, header and message from the message bundle.
        this(parentShell, Messages.TemplateManageDialog_5, Messages.TemplateManageDialog_6,
                Messages.TemplateManageDialog_7);
        // SHEET is added only through this constructor. The four-argument constructor keeps the
        // default style.
        setShellStyle(getShellStyle() | SWT.SHEET);
    }

    /**
     * The providers are created here, before createDialogArea attaches them to the viewer.
     */
    public TemplateManageDialog(Shell parentShell, String title, String headerTitle, String message) {
        super(parentShell);
        this.title = title;
        this.headerTitle = headerTitle;
        this.message = message;
        this.templateContentProvider = new TemplateContentProvider();
        this.templateLabelProvider = new TemplateLabelProvider();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is added, so the button bar has no Cancel. Template changes reach the
        // disk inside the handlers, not when OK is pressed.
        createButton(parent, IDialogConstants.OK_ID, Messages.TemplateManageDialog_8, false);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
        shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png"));
        // The shell gets a fixed size of 680 by 650, which the two equal columns built in
        // createDialogArea then share.
        shell.setSize(680, 650);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        setTitle(headerTitle);
        setMessage(message);

        Composite userComp = new Composite(parent, SWT.NONE);
        // Two equal-width columns: the template tree on the left and the detail fields on the
        // right.
        userComp.setLayout(new GridLayout(2, true));
        GridData gd = new GridData(GridData.FILL_BOTH);
        userComp.setLayoutData(gd);

        // left region
        Group groupLeft = new Group(userComp, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        groupLeft.setLayoutData(gd);
        // Five columns let the four buttons and the toolbar share the first row. Below them the
        // filter row spans four columns and the tree spans all five.
        groupLeft.setLayout(new GridLayout(5, false));

        btnImport = new Button(groupLeft, SWT.NONE);
        btnImport.setText(Messages.TemplateManageDialog_9);
        // Only import starts enabled. Export, copy and delete stay disabled until the second tree
        // selection listener sees a zip.
        btnImport.setEnabled(true);

        btnExport = new Button(groupLeft, SWT.NONE);
        btnExport.setText(Messages.TemplateManageDialog_15);
        btnExport.setEnabled(false);

        btnCopy = new Button(groupLeft, SWT.NONE);
        btnCopy.setText(Messages.TemplateManageDialog_10);
        btnCopy.setEnabled(false);

        btnDelete = new Button(groupLeft, SWT.NONE);
        btnDelete.setText(Messages.TemplateManageDialog_11);
        btnDelete.setEnabled(false);

        ToolBar toolbar = new ToolBar(groupLeft, SWT.FLAT);
        gd = new GridData(SWT.END, SWT.END, false, false);
        toolbar.setLayoutData(gd);

        itemExpandAll = new ToolItem(toolbar, SWT.NONE);
        itemExpandAll.setImage(imgExpandAll);
        itemExpandAll.setHotImage(imgExpandAll);
        itemExpandAll.setDisabledImage(imgExpandAll);
        itemExpandAll.setToolTipText(Messages.TemplateManageDialog_12);

        itemCollapseAll = new ToolItem(toolbar, SWT.NONE);
        itemCollapseAll.setImage(imgCollapseAll);
        itemCollapseAll.setHotImage(imgCollapseAll);
        itemCollapseAll.setDisabledImage(imgCollapseAll);
        itemCollapseAll.setToolTipText(Messages.TemplateManageDialog_13);

        Composite compFilter = new Composite(groupLeft, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 4;
        compFilter.setLayoutData(gd);
        compFilter.setLayout(new GridLayout(2, false));

        Label labelFilter = new Label(compFilter, SWT.BEGINNING);
        gd = new GridData(GridData.BEGINNING);
        labelFilter.setLayoutData(gd);
        labelFilter.setText(Messages.TemplateManageDialog_1);

        textFilter = new Text(compFilter, SWT.BORDER);
        gd = new GridData();
        gd.widthHint = 160;
        textFilter.setLayoutData(gd);
        // Asks for focus on the filter box so the user can start typing a filter at once.
        textFilter.setFocus();

        treeViewer = new TreeViewer(groupLeft, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        tree = treeViewer.getTree();
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 5;
        tree.setLayoutData(gd);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        // Adds the single name column before the providers and the input are attached.
        addColumns();
        treeViewer.setContentProvider(templateContentProvider);
        treeViewer.setLabelProvider(templateLabelProvider);
        // The list is still empty here; refreshTree fills it at the end of createDialogArea.
        treeViewer.setInput(inputList);

        // right region
        Group groupRight = new Group(userComp, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        groupRight.setLayoutData(gd);
        groupRight.setLayout(new GridLayout(2, false));

        Label labelVendor = new Label(groupRight, SWT.NONE);
        gd = new GridData();
        labelVendor.setLayoutData(gd);
        labelVendor.setText(Messages.TemplateManageDialog_2);

        textVendor = new Text(groupRight, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData();
        gd.widthHint = 140;
        textVendor.setLayoutData(gd);
        textVendor.setText(EMPTY_STR);

        Label labelSeries = new Label(groupRight, SWT.NONE);
        gd = new GridData();
        labelSeries.setLayoutData(gd);
        labelSeries.setText(Messages.TemplateManageDialog_3);

        textSeries = new Text(groupRight, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData();
        gd.widthHint = 140;
        textSeries.setLayoutData(gd);
        textSeries.setText(EMPTY_STR);

        Label labelType = new Label(groupRight, SWT.NONE);
        gd = new GridData();
        labelType.setLayoutData(gd);
        labelType.setText(Messages.TemplateManageDialog_4);

        textType = new Text(groupRight, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData();
        gd.widthHint = 140;
        textType.setLayoutData(gd);
        textType.setText(EMPTY_STR);

        Label labelDesc = new Label(groupRight, SWT.NONE);
        gd = new GridData();
        gd.horizontalSpan = 2;
        labelDesc.setLayoutData(gd);
        labelDesc.setText(Messages.TemplateManageDialog_14);
        textDetail = new Text(groupRight, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        textDetail.setLayoutData(gd);
        textDetail.setText(EMPTY_STR);

        // Listeners are attached only after every widget exists, because the handlers read and
        // change the buttons, fields and toolbar items.
        addActions();

        // Loads the entries and shows the whole tree expanded on first display.
        refreshTree(true);
        // disable help buttons
        setHelpAvailable(false);

        return userComp;
    }

    /**
     * Reloads the top-level entries from the wizard folder, refreshes the viewer, then expands or
     * collapses every node depending on expand. When the folder is missing or is not a directory,
     * nothing happens and the previous list and expansion state remain.
     */
    private void refreshTree(boolean expand) {
        // The install location's URL path is joined directly to "template" with no separator added
        // between them.
        File dirWizard = new File(
                Platform.getInstallLocation().getURL().getFile() + "template" + File.separator + "wizard");//$NON-NLS-1$ //$NON-NLS-2$
        if (dirWizard.exists() && dirWizard.isDirectory()) {
            inputList.clear();
            // Vendor
            for (File file : dirWizard.listFiles()) {
                inputList.add(file);
            }
            // The viewer does not track changes to the list, so it has to be told to refresh.
            treeViewer.refresh();
            if (expand) {
                treeViewer.expandAll();
            } else {
                treeViewer.collapseAll();
            }
        }
    }

    private void addColumns() {
        TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
        treeColumn.setText(Messages.TemplateManageDialog_0);
        treeColumn.setResizable(false);
        // The only column has a fixed, non-resizable width of 270 pixels.
        treeColumn.setWidth(270);
    }

    /**
     * Wires up every listener. The tree gets two selection listeners that both run on each
     * selection: the first fills the detail fields and the second sets which buttons are enabled.
     */
    private void addActions() {

        tree.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // An event can arrive with nothing selected; the fields then keep their current
                // values.
                if (tree.getSelectionCount() == 0) {
                    return;
                }

                // Only the first selected item is shown.
                TreeItem tiT = tree.getSelection()[0];

                // Template
                File fileT = (File) tiT.getData();
                // Selecting a folder node leaves the detail fields showing the last template's
                // values.
                if (fileT.getName().endsWith(".zip")) {

                    // A template lies at vendor/toolchain/series/type.zip, so three parent steps
                    // lead from the zip to the vendor.
                    File fileSeries = fileT.getParentFile();
                    File fileTc = fileSeries.getParentFile();
                    File fileVendor = fileTc.getParentFile();

                    textType.setText(fileT.getName().replace(".zip", ""));
                    textSeries.setText(fileSeries.getName() + " [" + fileTc.getName() + "]");
                    textVendor.setText(fileVendor.getName());

                    // description stays null, which clears the field, when reading fails or when
                    // the content has no "Description=" marker or has more than one.
                    String description = null;
                    try {
                        String content = XmlMofidyUtil.getInstance().getChipContent(fileT);
                        String[] arr = content.split("Description=");
                        // With no marker, split returns one element; with two or more it returns
                        // three or more. Both cases leave description null.
                        if (arr.length == 2) {
                            description = arr[1];
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (description != null) {
                        // Turns each two-character backslash-n sequence into a real line break, so
                        // a description stored on one line shows as several.
                        textDetail.setText(description.replace("\\n", "\n"));
                    } else {
                        textDetail.setText("");
                    }
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        textFilter.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String filter = textFilter.getText();
                // Each keystroke rebuilds the tree fully expanded, so any nodes the user collapsed
                // open again while typing.
                templateContentProvider.setFilter(filter);
                refreshTree(true);
            }
        });

        // The toolbar items change only the viewer's expansion state; the list is not reloaded.
        itemCollapseAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                treeViewer.collapseAll();
            }
        });

        itemExpandAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                treeViewer.expandAll();
            }
        });

        tree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // e.item is the item just selected, and its data is the element the viewer placed
                // there.
                TreeItem item = (TreeItem) e.item;
                Object data = item.getData();
                // A zip turns all four buttons on. Any other File turns only import on. Data that
                // is not a File turns all four off, import included.
                if (data instanceof File) {
                    File file = (File) data;
                    if (file.getName().endsWith(".zip")) // $NON-NLS-1$
                    {
                        btnCopy.setEnabled(true);
                        btnDelete.setEnabled(true);
                        btnImport.setEnabled(true);
                        btnExport.setEnabled(true);
                    } else {
                        btnCopy.setEnabled(false);
                        btnDelete.setEnabled(false);
                        btnImport.setEnabled(true);
                        btnExport.setEnabled(false);
                    }
                } else {
                    btnCopy.setEnabled(false);
                    btnDelete.setEnabled(false);
                    btnImport.setEnabled(false);
                    btnExport.setEnabled(false);
                }
            }
        });

        btnImport.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The user picks a zip. Its chip content supplies the vendor, toolchain and
                // series, and the zip is copied to wizard/vendor/toolchain/series under its own
                // file name.
                TemplateImportDialog dialog = new TemplateImportDialog(getShell());
                if (dialog.open() == Window.OK) {
                    String zipPath = dialog.getZipPath();
                    File zipFile = new File(zipPath);
                    // A chosen path that does not exist ends the import without a message.
                    if (zipFile.exists()) {

                        String content = null;
                        // 判断是否包含 vendor toolchain series
                        try {
                            // A read failure is only printed; content stays null and the import
                            // stops without a message.
                            content = XmlMofidyUtil.getInstance().getChipContent(zipFile);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (content == null) {
                            return;
                        }

                        // Takes the "Vendor=", "Toolchain=" and "Series=" lines in any order. For
                        // "Vendor=A\nToolchain=B\nSeries=C\nDescription=..." this yields A, B and
                        // C. A missing one is reported and nothing is imported.
                        String tempVendor = keyValue(content, "Vendor=");
                        String tempToolchain = keyValue(content, "Toolchain=");
                        String tempSeries = keyValue(content, "Series=");
                        if (tempVendor == null || tempToolchain == null || tempSeries == null) {
                            MessageDialog.openWarning(getShell(), Messages.TemplateManageDialog_5,
                                    Messages.TemplateManageDialog_40);
                            return;
                        }

                        // 复制
                        String templateFolder = Platform.getInstallLocation().getURL().getFile() + "template"
                                + File.separator + "wizard";
                        // The target path is built from the values read from inside the zip.
                        File targetZip = new File(templateFolder + File.separator + tempVendor + File.separator
                                + tempToolchain + File.separator + tempSeries + File.separator + zipFile.getName());
                        // Canonical containment check: a Vendor value such as "../x" resolves
                        // outside the wizard folder, and the import then stops without a message.
                        if (!isInsideFolder(new File(templateFolder), targetZip)) {
                            return;
                        }

                        // Files.copy without a replace option throws FileAlreadyExistsException
                        // when the target exists. The existing zip is therefore deleted once the
                        // user agrees; if the user declines, the import stops and the old zip is
                        // kept.
                        if (targetZip.exists()) {
                            // 询问是否覆盖
                            boolean result = MessageDialog.openQuestion(getShell(),
                                    Messages.TemplateManageDialog_20,
                                    targetZip.getAbsolutePath() + " " + Messages.TemplateManageDialog_21);
                            if (result) {
                                targetZip.delete();
                            } else {
                                return;
                            }
                        }

                        try {
                            File newSeriesFile = new File(
                                    templateFolder + File.separator + tempVendor + File.separator + tempToolchain
                                            + File.separator + tempSeries);
                            // mkdirs creates the whole vendor, toolchain and series chain in one
                            // call.
                            if (!newSeriesFile.exists()) {
                                newSeriesFile.mkdirs();
                            }
                            Files.copy(zipFile.toPath(), targetZip.toPath());

                            MessageDialog.openInformation(getShell(), Messages.TemplateManageDialog_22,
                                    Messages.TemplateManageDialog_23);
                            // The tree is refreshed first so the new zip's nodes exist when it is
                            // selected.
                            refreshTree(true);

                            // 新模板 设置为选中状态
                            setSelection(targetZip);

                        } catch (IOException e1) {
                            // A copy failure is printed and also shown in an error dialog, with
                            // the exception message appended.
                            e1.printStackTrace();
                            MessageDialog.openError(getShell(), Messages.TemplateManageDialog_5,
                                    Messages.TemplateManageDialog_39 + e1.getMessage());
                        }

                    }
                }
            }
        });

        btnExport.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies the selected zip, under the same name, into the folder chosen in the
                // export dialog.
                TemplateExportDialog templateExportDialog = new TemplateExportDialog(getShell());
                if (templateExportDialog.open() == Window.OK) {
                    String exportPath = templateExportDialog.getExportPath();
                    if (exportPath != null) {
                        ISelection selection = treeViewer.getSelection();
                        // The selection is cast to TreeSelection, and only its first element is
                        // exported.
                        TreeSelection treeSelection = (TreeSelection) selection;
                        Object obj = treeSelection.getFirstElement();
                        if (obj instanceof File) {
                            File zipFile = (File) obj;
                            File desFile = new File(exportPath + File.separator + zipFile.getName());
                            // Uses the same overwrite prompt as import, for the same Files.copy
                            // reason.
                            if (desFile.exists()) {
                                boolean result = MessageDialog.openQuestion(getShell(),
                                        Messages.TemplateManageDialog_20,
                                        desFile.getAbsolutePath() + " " + Messages.TemplateManageDialog_21);
                                if (result) {
                                    desFile.delete();
                                } else {
                                    return;
                                }
                            }

                            try {
                                Files.copy(zipFile.toPath(), desFile.toPath());
                                MessageDialog.openInformation(getShell(), Messages.TemplateManageDialog_22,
                                        Messages.TemplateManageDialog_16);
                            } catch (IOException e1) {
                                // An export failure is only printed; unlike a failed import, it
                                // shows no error dialog.
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        btnCopy.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ISelection selection = treeViewer.getSelection();
                TreeSelection treeSelection = (TreeSelection) selection;
                Object obj = treeSelection.getFirstElement();
                // With nothing selected, copy and delete are switched off again and nothing else
                // happens.
                if (obj == null) {
                    btnCopy.setEnabled(false);
                    btnDelete.setEnabled(false);
                } else if (obj instanceof File) // file
                {
                    File file = (File) obj;
                    // The names come from the three directories above the zip, which is the layout
                    // that import writes.
                    String originVendor = file.getParentFile().getParentFile().getParentFile().getName();
                    String originTc = file.getParentFile().getParentFile().getName();
                    String originSeries = file.getParentFile().getName();
                    String origintype = file.getName().replace(".zip", "");

                    // Suggests a free name for the copy. A name with no underscore-digit suffix
                    // starts at 1, so "Demo" is first tried as "Demo_1".
                    int start = 1;
                    String type = origintype;
                    Matcher matcher = pattern.matcher(type);
                    if (matcher.find()) {
                        // strip an existing "_<number>" suffix and continue numbering after it
                        int tag = Integer.parseInt(matcher.group(1));
                        start = tag + 1;
                        type = type.substring(0, type.lastIndexOf("_" + tag));
                    }
                    String candidatePath = file.getAbsolutePath();
                    // Takes the first number with no zip of that name: if CH32V_4.zip exists and
                    // CH32V_5.zip does not, the suggestion is "CH32V_5". Only the source series
                    // folder is checked, not the destination the user picks next.
                    while (true) {
                        candidatePath = file.getParent() + File.separator + type + "_" + start + ".zip";
                        if (!new File(candidatePath).exists()) {
                            type = type + "_" + start;
                            break;
                        }
                        start++;
                    }
                    // The copy dialog receives the original names and the suggested type; the user
                    // can change the vendor, toolchain, series and type before confirming.
                    TemplateCopyDialog copyTemplateDialog = new TemplateCopyDialog(getShell(),
                            Messages.TemplateManageDialog_35, Messages.TemplateManageDialog_36, originVendor, originTc,
                            originSeries, type, origintype);
                    if (copyTemplateDialog.open() == Window.OK) {
                        String newVendor = copyTemplateDialog.getVendor();
                        String newTc = copyTemplateDialog.getToolchain();
                        String newSeries = copyTemplateDialog.getSeries();
                        type = copyTemplateDialog.getType();

                        // The destination is built from the names returned by the dialog, so it
                        // can differ from the source folder.
                        String seriesPath = Platform.getInstallLocation().getURL().getFile() + "template"
                                + File.separator + "wizard" + File.separator + newVendor + File.separator + newTc
                                + File.separator + newSeries;
                        File fileSeries = new File(seriesPath);
                        if (!fileSeries.exists()) {
                            fileSeries.mkdirs();
                        }
                        String typePath = seriesPath + File.separator + type + ".zip";
                        File fileType = new File(typePath);
                        // An existing zip with the same name at the destination is deleted without
                        // asking, unlike in import and export.
                        if (fileType.exists()) {
                            fileType.delete();
                        }
                        if (file.exists()) {
                            try {
                                // Writes the new zip from the source, passing both the original
                                // and the new vendor, toolchain and series. A failure is only
                                // printed, and the tree is still refreshed and the selection still
                                // attempted.
                                XmlMofidyUtil.getInstance().modifyChipContent(file, fileType, originVendor, originTc,
                                        originSeries, newVendor, newTc, newSeries);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            refreshTree(true);
                            // 设置选中状态
                            setSelection(fileType);
                        }
                    }
                }
            }
        });

        btnDelete.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ISelection selection = treeViewer.getSelection();
                TreeSelection treeSelection = (TreeSelection) selection;
                Object obj = treeSelection.getFirstElement();
                if (obj == null) {
                    btnCopy.setEnabled(false);
                    btnDelete.setEnabled(false);
                } else if (obj instanceof File) // file
                {
                    File fileType = (File) obj;
                    // The confirmation shows the template name without .zip and its full path.
                    String templateName = fileType.getName().replace(".zip", "");
                    boolean result = MessageDialog.openQuestion(getShell(),
                            Messages.TemplateManageDialog_11,
                            Messages.TemplateManageDialog_27 + templateName + Messages.TemplateManageDialog_28
                                    + fileType.getAbsolutePath());
                    if (result) {
                        File fileSeries = fileType.getParentFile();
                        File fileToolChain = fileSeries.getParentFile();
                        File fileVendor = fileToolChain.getParentFile();

                        // The folders are checked from the bottom up, so each check sees the
                        // deletion before it. Removing a vendor's last template therefore also
                        // removes the empty series, toolchain and vendor folders, while any folder
                        // that still holds an entry is kept.
                        fileType.delete();
                        if (fileSeries.listFiles().length == 0) {
                            fileSeries.delete();
                        }
                        if (fileToolChain.listFiles().length == 0) {
                            fileToolChain.delete();
                        }
                        if (fileVendor.listFiles().length == 0) {
                            fileVendor.delete();
                        }
                        refreshTree(true);
                    }
                }
            }
        });

    }

    /**
     * Returns the list that backs the viewer itself, not a copy.
     */
    public ArrayList<File> getInputList() {
        return inputList;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the comparison. Path.startsWith
     * compares whole name elements, so ".../wizard2/a.zip" does not count as inside ".../wizard".
     * If canonicalization fails, the target counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            return target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The rest of the first line of content that starts with key, or null when no line does.
     */
    private static String keyValue(String content, String key) {
        // Splitting on LF or CRLF keeps a trailing carriage return out of the value. The key must
        // start the line, so " Vendor=A" with a leading space does not match, and a bare "Vendor="
        // line returns an empty string, not null.
        for (String line : content.split("\r?\n")) {
            if (line.startsWith(key)) {
                return line.substring(key.length());
            }
        }
        return null;
    }

    /**
     * Builds a tree path of the vendor directory, the zip's parent directory and the zip. The
     * viewer matches these elements against those its content provider returns, so both callers
     * run refreshTree first.
     */
    private void setSelection(File fileZip) {
        treeViewer.setSelection(new TreeSelection(new TreePath(
                new File[] { fileZip.getParentFile().getParentFile().getParentFile(), fileZip.getParentFile(),
                fileZip })));
    }
}
