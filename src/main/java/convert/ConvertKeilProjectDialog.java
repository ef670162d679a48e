/*
 * Collects the conversion inputs and validates them on OK before handing them to
 * ConvertProjectImp. createDialogArea builds the widgets and stores them in fields, and okPressed
 * reads those fields. After the conversion call returns, okPressed reads ConvertProjectImp's
 * static SHOWLOG, logFilePath and RESULT, so their values come from that static state rather than
 * from anything the dialog passes back.
 */
package convert;

import autoStart.AutoStartLoop;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a Keil project file, the chip type, the new project's name and folder, and runs the
 * conversion on OK. The dialog closes only when the conversion reports success.
 */
public class ConvertKeilProjectDialog extends TitleAreaDialog {
	/**
	 * The widget fields are assigned only in createDialogArea, so okPressed depends on the dialog
	 * area having been built first.
	 */
	Text textKeilFile;
	Combo comboType;
	Text textName;
	Text textLocation;
	Button btnAutoImport;

	public ConvertKeilProjectDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ConvertKeilProjectDialog_0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.ConvertKeilProjectDialog_1);
		setMessage(Messages.ConvertKeilProjectDialog_3);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		// Each row uses three cells: label, field and browse button. Rows that have no button give
		// their field a horizontal span of 2 so the grid stays aligned.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(composite, SWT.NONE).setText(Messages.ConvertKeilProjectDialog_4);
		textKeilFile = new Text(composite, SWT.BORDER);
		textKeilFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button btnKeilFile = new Button(composite, SWT.PUSH);
		btnKeilFile.setText(Messages.ConvertKeilProjectDialog_5);
		btnKeilFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setText(Messages.ConvertKeilProjectDialog_6);
				// Both extensions are in a single semicolon-separated pattern, so the two project
				// formats appear together under one filter name.
				fileDialog.setFilterExtensions(new String[] { "*.uvprojx;*.uvproj" }); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[] { Messages.ConvertKeilProjectDialog_7 });
				String path = fileDialog.open();
				// open returns null when the user cancels, and the text field then keeps its
				// previous path.
				if (path != null) {
					textKeilFile.setText(path);
				}
			}
		});

		new Label(composite, SWT.NONE).setText(Messages.ConvertKeilProjectDialog_8);
		comboType = new Combo(composite, SWT.READ_ONLY);
		comboType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(composite, SWT.NONE).setText(Messages.ConvertKeilProjectDialog_lblNewLabel_5_text);
		final Label lblDescription = new Label(composite, SWT.WRAP);
		lblDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The listener is attached before the items are set. SWT's select does not fire a
		// selection event, so the description for the preselected item is set by hand a few lines
		// below.
		comboType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblDescription.setText(KeilProjectDefine.getChipDescrption(comboType.getText()));
			}
		});
		// The items follow the key order of KeilProjectDefine's map, and the first key is
		// preselected. If the map is empty, the combo stays empty and okPressed reports it.
		comboType.setItems(KeilProjectDefine.getMap().keySet().toArray(new String[0]));
		if (comboType.getItemCount() > 0) {
			comboType.select(0);
			lblDescription.setText(KeilProjectDefine.getChipDescrption(comboType.getText()));
		}

		new Label(composite, SWT.NONE).setText(Messages.ConvertKeilProjectDialog_9);
		textName = new Text(composite, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(composite, SWT.NONE).setText(Messages.ConvertKeilProjectDialog_13);
		textLocation = new Text(composite, SWT.BORDER);
		textLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button btnLocation = new Button(composite, SWT.PUSH);
		btnLocation.setText(Messages.ConvertKeilProjectDialog_16);
		btnLocation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setText(Messages.ConvertKeilProjectDialog_17);
				directoryDialog.setMessage(Messages.ConvertKeilProjectDialog_18);
				String path = directoryDialog.open();
				if (path != null) {
					textLocation.setText(path);
				}
			}
		});

		new Label(composite, SWT.NONE).setText(Messages.ConvertKeilProjectDialog_lblNewLabel_6_text);
		btnAutoImport = new Button(composite, SWT.CHECK);
		btnAutoImport.setText(Messages.ConvertKeilProjectDialog_btnCheckButton_2_text);
		// The box starts checked, and its state is passed to the converter as the fifth argument.
		btnAutoImport.setSelection(true);
		btnAutoImport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		setHelpAvailable(false);
		return area;
	}

	@Override
	protected void okPressed() {
		// The name is trimmed once, and that trimmed value is both validated and passed on.
		String name = textName.getText().trim();
		String warning = null;
		// Only the first failing check sets the warning, in this order: Keil file, chip type,
		// name, location.
		if (textKeilFile.getText().trim().isEmpty()) {
			warning = Messages.ConvertKeilProjectDialog_23;
		} else if (comboType.getText().isEmpty()) {
			warning = Messages.ConvertKeilProjectDialog_25;
		} else if (name.isEmpty()) {
			warning = Messages.ConvertKeilProjectDialog_27;
		} else if (textLocation.getText().trim().isEmpty()) {
			warning = Messages.ConvertKeilProjectDialog_31;
		}
		// The null check stops later characters from replacing an earlier warning. If the name
		// holds two forbidden characters, only the one that comes first in FORBIDDEN_CHAR is
		// reported.
		for (char ch : AutoStartLoop.FORBIDDEN_CHAR) {
			if (warning == null && name.indexOf(ch) != -1) {
				warning = NLS.bind(Messages.ConvertKeilProjectDialog_29, ch);
			}
		}
		// Returning here leaves the dialog open so the user can correct the input.
		if (warning != null) {
			MessageDialog.openWarning(getShell(), Messages.ConvertKeilProjectDialog_19, warning);
			return;
		}
		try {
			ConvertProjectImp.ConvertKeilProject(comboType.getText(), textKeilFile.getText().trim(), name,
					textLocation.getText().trim(), btnAutoImport.getSelection(), false);
			// The converter asks for its log when something was missing.
			if (ConvertProjectImp.SHOWLOG) {
				// The whole log is read as bytes and decoded with the platform default charset. If
				// this read fails, the catch below shows an error and keeps the dialog open, even
				// though the conversion has already run.
				MessageDialog.openInformation(getShell(), Messages.ConvertKeilProjectDialog_33, NLS.bind(
						Messages.ConvertKeilProjectDialog_35, new String(Files.readAllBytes(new File(ConvertProjectImp.logFilePath).toPath()))));
			}
		} catch (Exception e) {
			// Any exception from the conversion or the log read ends here. Its message is shown
			// and the dialog stays open.
			MessageDialog.openError(getShell(), Messages.ConvertKeilProjectDialog_32, e.getMessage());
			return;
		}
		// When RESULT is false, the dialog stays open and this method shows no further message.
		if (ConvertProjectImp.RESULT) {
			super.okPressed();
		}
	}
}
