/*
 * Asks for one export directory: the read-only text field is filled only through the Browse
 * button's directory dialog, OK is refused with an information dialog while the field is empty,
 * and the accepted path is stored for getExportPath, which returns EMPTY_STR until OK succeeds.
 */
package template;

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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class TemplateExportDialog extends TitleAreaDialog {

	private String title;
	private final String headerTitle;
	private final String message;
	private Text text;
	/**
	 * The forward reference to EMPTY_STR compiles because it is a constant, inlined at compile
	 * time.
	 */
	private String exportPath = EMPTY_STR;
	private static final String EMPTY_STR = "";
	
	public TemplateExportDialog(Shell parentShell) {
		// TemplateExportDialog_3 serves as both shell title and header title, with
		// TemplateExportDialog_2 as the message; adding SHEET again after the delegated
		// constructor changes nothing.
		this(parentShell, Messages.TemplateExportDialog_3, Messages.TemplateExportDialog_3, Messages.TemplateExportDialog_2);
		setShellStyle(getShellStyle() | SWT.SHEET);
	}
	
	public TemplateExportDialog(Shell parentShell, String title, String headerTitle, String message) {
		super(parentShell);
		this.title = title;
		this.headerTitle = headerTitle;
		this.message = message;
		setShellStyle(getShellStyle() | SWT.SHEET);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png"));//$NON-NLS-1$
		shell.setSize(533, 230);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(headerTitle);
		setMessage(message);
		
		Composite userComp = new Composite(parent, SWT.SINGLE);
		// Three columns: label, path field and Browse button on one row.
		userComp.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.verticalIndent = 5;
		userComp.setLayoutData(gd);
		
		Label label = new Label(userComp, SWT.NONE);
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setText(Messages.TemplateExportDialog_1);
		
		text = new Text(userComp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		text.setLayoutData(gd);
		
		Button btn = new Button(userComp, SWT.PUSH);
		btn.setText(Messages.TemplateExportDialog_0);
		gd = new GridData(GridData.BEGINNING);
		btn.setLayoutData(gd);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell(), SWT.SHEET);
				directoryDialog.setText(EMPTY_STR);
				directoryDialog.setMessage(EMPTY_STR);
	
				String str = directoryDialog.open();
				// null when the directory dialog was cancelled
				if (str != null) {
					text.setText(str);
					text.setToolTipText(str);
				}
			}
		});
		
		// Called before the button bar is built, so the dialog is created without a help control.
		setHelpAvailable(false);
		return userComp;
	}

	
	@Override
	protected void okPressed() {
		// The text is checked untrimmed, but it only ever holds a path returned by the directory
		// dialog.
		if(text.getText().isEmpty()) {
			MessageDialog.openInformation(getShell(), Messages.TemplateExportDialog_5, Messages.TemplateExportDialog_6);
			return;
		}
		// Stored only after the check passes, so a cancelled dialog leaves exportPath empty.
		exportPath = text.getText();
		super.okPressed();
	}
	
	public String getExportPath() {
		return exportPath;
	}
}
