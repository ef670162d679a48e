/*
 * Shows a fixed-size dialog whose body is a plugin image, with Next and Leave buttons. okPressed
 * doesn't call super, so Next swaps in a second image and the dialog stays open. Leave keeps the
 * default cancel behaviour and closes the dialog. userComp is created in createDialogArea and must
 * exist before Next is pressed.
 */
package autoStart;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;

public class VersionIntroDialog extends Dialog{
	
	private Composite userComp;

	public VersionIntroDialog(Shell parentShell) {
		super(parentShell);
		// Adds SWT.SHEET to the inherited style bits.
		setShellStyle(getShellStyle() | SWT.SHEET);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Version Intro"); //$NON-NLS-1$
		shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png"));
		// The size is fixed in pixels to fit the background images.
		shell.setSize(633,530);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		userComp = new Composite(parent, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		userComp.setLayoutData(gd);
		userComp.setBackgroundImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/1.png"));
		return userComp;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Next", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Leave", false);
	}
	
	@Override
	protected void okPressed() {
		// Replacing the image without calling super keeps the dialog open.
		userComp.setBackgroundImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/2.png"));
	}

}
