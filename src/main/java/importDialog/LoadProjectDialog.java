/*
 * Modal dialog that asks for a project description file. A read-only text field is filled only
 * through a file chooser filtered to *.project, and OK is refused while the field is empty. After
 * OK the chosen path is available from getFilePath; after a cancel it stays the empty string.
 */
package importDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class LoadProjectDialog extends TitleAreaDialog {
	private String title;
	private final String headerTitle;
	private final String message;
	private Text text;
	/**
	 * Copied from the text field only in okPressed, so it stays "" unless OK succeeds.
	 */
	private String filePath = "";

	/**
	 * Create the dialog.
	 */
	public LoadProjectDialog(Shell parentShell) {
		// Uses the same message for the window title and the header title, and adds SWT.SHEET to
		// the default shell style.
		this(parentShell, Messages.NewImportDialog_0,
				Messages.NewImportDialog_0, Messages.NewImportDialog_6);
		setShellStyle(getShellStyle() | SWT.SHEET);
	}

	public LoadProjectDialog(Shell parentShell, String title,
			String headerTitle, String message) {
		super(parentShell);
		this.title = title;
		this.headerTitle = headerTitle;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.setImage(ResourceManager.getPluginImage("com.mounriver.project",
				"icon/sample.png"));
		shell.setSize(533, 230);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(headerTitle);
		setMessage(message);
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(parentComposite, SWT.NONE);
		// Three columns: label, stretching path field, browse button.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parentComposite.getFont());

		Label label = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setText(Messages.NewImportDialog_5);

		// Read-only, so the path can only come from the file chooser below.
		text = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(gd);

		Button btn = new Button(composite, SWT.PUSH);
		btn.setText(Messages.NewImportDialog_1);
		gd = new GridData(GridData.BEGINNING);
		btn.setLayoutData(gd);
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setText(Messages.NewImportDialog_2);
				fileDialog.setFilterExtensions(new String[] { "*.project" });
				fileDialog
						.setFilterNames(new String[] { "Project File(*.project)" });
				String path = fileDialog.open();
				// A null path means the chooser was cancelled, so the previous path is kept.
				if (path != null) {
					text.setText(path);
					text.setToolTipText(path);
				}
			}
		});
		setHelpAvailable(false);
		Dialog.applyDialogFont(parentComposite);
		return parentComposite;
	}

	@Override
	protected void okPressed() {
		// An empty field shows a warning and keeps the dialog open instead of closing with OK.
		if (text.getText().equals("")) {
			MessageDialog.openWarning(getShell(), Messages.NewImportDialog_8,
					Messages.NewImportDialog_9);
			return;
		} else {
			filePath = text.getText();
			super.okPressed();
		}
	}

	public String getFilePath() {
		return filePath;
	}

}
