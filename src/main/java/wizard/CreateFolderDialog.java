/*
 * Shows a modal dialog with one text field that asks for a folder name. The caller opens it and,
 * after an OK close, reads the name through getFolderName. createDialogArea builds a label and a
 * text field in a two-column grid. okPressed blocks an empty field with an information box and
 * keeps the dialog open; otherwise it copies the text into folderName before closing. folderName
 * starts as an empty string, so a cancelled dialog returns "".
 */
package wizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class CreateFolderDialog extends TitleAreaDialog {

    private String title;
    private final String headerTitle;
    private final String message;
    private Text text;
    /**
     * Holds the accepted name, set only when OK passes the empty check; stays "" after Cancel.
     */
    private String folderName = "";

    public CreateFolderDialog(Shell parentShell) {
        this(parentShell,
            importDialog.Messages.CreateFolderDialog_1,
            importDialog.Messages.CreateFolderDialog_2, null);
        // SWT.SHEET is OR-ed into the current style bits so the default modal bits are kept, and
        // only dialogs built through this constructor get it.
        this.setShellStyle(this.getShellStyle() | SWT.SHEET);
    }

    /**
     * message may be null, which the one-argument constructor passes in.
     */
    public CreateFolderDialog(Shell parentShell, String title, String headerTitle, String message) {
        super(parentShell);
        this.title = title;
        this.headerTitle = headerTitle;
        this.message = message;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(this.title);
        shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png")); //$NON-NLS-1$ //$NON-NLS-2$
        // Fixed pixel size, set after the super call so it replaces the default size.
        shell.setSize(533, 230);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.setTitle(this.headerTitle);
        this.setMessage(this.message);
        // Two columns of unequal width: the label sits in the first column and the text field
        // fills the rest of the row.
        Composite userComp = new Composite(parent, SWT.SINGLE);
        userComp.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 5;
        userComp.setLayoutData(gd);

        Label label = new Label(userComp, SWT.NONE);
        gd = new GridData(GridData.BEGINNING);
        label.setLayoutData(gd);
        label.setText(importDialog.Messages.CreateFolderDialog_3);

        text = new Text(userComp, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        text.setLayoutData(gd);

        return userComp;
    }

    @Override
    protected void okPressed() {

        // Only an exactly empty string is refused; text made only of spaces passes this check and
        // is stored as is.
        if (text.getText().equals("")) {
            MessageDialog.openInformation(getShell(), importDialog.Messages.NewImportDialog_8,
                importDialog.Messages.NewImportDialog_9);
            // Returning without calling super.okPressed keeps the dialog open so the user can type
            // a name.
            return;
        } else {

            folderName = text.getText();

        }
        // Reached only after folderName is set; super.okPressed sets the OK return code and closes
        // the dialog.
        super.okPressed();
    }

    public String getFolderName() {
        return folderName;
    }

}
