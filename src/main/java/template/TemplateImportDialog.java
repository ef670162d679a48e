/*
 * Asks the user for a template zip file. Browse opens a file dialog filtered to .zip and .ZIP and
 * puts the chosen path into a read-only text field. OK is refused while the field is empty;
 * otherwise the path is stored and the dialog closes. After open returns OK, getZipPath gives that
 * path; if the dialog is cancelled, it stays empty.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class TemplateImportDialog extends TitleAreaDialog {

    private String title;
    private final String headerTitle;
    private final String message;
    private Text text;
    /**
     * Empty until OK is accepted; a cancelled dialog leaves it "".
     */
    private String zipPath = "";

    public TemplateImportDialog(Shell parentShell) {
        this(parentShell, extern.Messages.ImportTemplateDialog_Title,
                extern.Messages.ImportTemplateDialog_Title, extern.Messages.ImportTemplateDialog_Info);

        // Only this convenience constructor adds SHEET. The four-argument constructor keeps the
        // default style.
        setShellStyle(getShellStyle() | SWT.SHEET);
    }

    public TemplateImportDialog(Shell parentShell, String title, String headerTitle,
            String message) {
        super(parentShell);
        this.title = title;
        this.headerTitle = headerTitle;
        this.message = message;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title and header text come from the constructor; the one-argument form uses the same
        // message for both.
        shell.setText(title);
        shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png"));
        // A fixed size replaces the size the layout would compute.
        shell.setSize(533, 230);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(headerTitle);
        setMessage(message);


        Composite userComp = new Composite(parent, SWT.SINGLE);
        // Three columns hold the label, the path field and the Browse button in one row.
        userComp.setLayout(new GridLayout(3, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 5;
        userComp.setLayoutData(gd);

        Label label = new Label(userComp, SWT.NULL);
        gd = new GridData(GridData.BEGINNING);
        label.setLayoutData(gd);
        label.setText(extern.Messages.ImportTemplateDialog_Path);

        // Read-only, so the field holds only an empty string or a path returned by the file
        // dialog.
        text = new Text(userComp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        text.setLayoutData(gd);

        Button btn = new Button(userComp, SWT.PUSH);
        btn.setText(extern.Messages.ImportTemplateDialog_Browse);
        gd = new GridData(GridData.BEGINNING);
        btn.setLayoutData(gd);
        btn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getShell());
                fileDialog.setFilterExtensions(new String[] { "*.zip;*.ZIP" });
                String path = fileDialog.open();
                // open returns null when the file dialog is cancelled, and the earlier path is
                // kept.
                if (path != null) {
                    text.setText(path);
                }
            }
        });
        
        setHelpAvailable(false);

        return userComp;
    }

    @Override
    protected void okPressed() {
        // Returning here without calling super keeps the dialog open so the user can still browse.
        if (text.getText().isEmpty()) {
            MessageDialog.openInformation(getShell(),
            		extern.Messages.AddExternLinkFolderDialog_12, extern.Messages.ImportTemplateDialog_EmptyPath);
            return;
        }
        // Copied before super.okPressed closes the dialog and disposes the text widget, so the
        // path stays readable through getZipPath afterwards.
        zipPath = text.getText();

        super.okPressed();
    }

    public String getZipPath() {
        return zipPath;
    }
}
