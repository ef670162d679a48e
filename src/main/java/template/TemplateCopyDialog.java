/*
 * Collects four names for a copied template in a title-area dialog and holds them until the caller
 * reads them. The constructor stores the initial values. createDialogArea builds a two-column grid
 * with one label and text pair per value through addField. okPressed copies the trimmed texts back
 * into the same fields that the getters return. The fields are overwritten only on a successful
 * OK, so a cancelled dialog leaves the getters returning the constructor's values. The text
 * widgets exist only after open has built the area, so okPressed relies on createDialogArea having
 * run.
 */
package template;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Asks for the vendor, toolchain, series and name of a copy of the template originType. The
 * fields start with the given values; OK is refused while one is empty. The getters return the
 * trimmed values after OK.
 */
public class TemplateCopyDialog extends TitleAreaDialog {

    private final String title;
    private final String message;
    private final String originType;
    /**
     * vendor, toolchain, series and type hold the initial values until okPressed replaces them;
     * none may be null, since addField passes each to SWT's Text.setText, which rejects null.
     */
    private String vendor;
    private String toolchain;
    private String series;
    private String type;
    private Text textVendor;
    private Text textToolchain;
    private Text textSeries;
    private Text textType;

    public TemplateCopyDialog(Shell parentShell, String title, String message, String vendor, String toolchain,
            String series, String type, String originType) {
        super(parentShell);
        this.title = title;
        this.message = message;
        this.vendor = vendor;
        this.toolchain = toolchain;
        this.series = series;
        this.type = type;
        this.originType = originType;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
        shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // setTitle and setMessage fill the title area above the grid, while configureShell puts
        // the same title on the window frame.
        setTitle(title);
        setMessage(message);

        Composite userComp = new Composite(parent, SWT.NONE);
        userComp.setLayout(new GridLayout(2, false));
        userComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The origin label spans both grid columns, so it sits on its own row above the four label
        // and text rows.
        Label labelOrigin = new Label(userComp, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        labelOrigin.setLayoutData(gd);
        labelOrigin.setText(NLS.bind(Messages.TemplateCopyDialog_6, originType));

        textVendor = addField(userComp, extern.Messages.ExportTemplateDialog_Vendor, vendor);
        textToolchain = addField(userComp, extern.Messages.TemplateExportDialog_4, toolchain);
        textSeries = addField(userComp, extern.Messages.ExportTemplateDialog_Series, series);
        textType = addField(userComp, extern.Messages.ExportTemplateDialog_TemplateName, type);
        // Focus and a full selection go to the name field, so typing replaces the suggested name
        // at once; this must come after all four fields exist.
        textType.setFocus();
        textType.selectAll();

        // Hides the help button that the dialog would otherwise offer.
        setHelpAvailable(false);
        return userComp;
    }

    private Text addField(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // widthHint 200 sets the preferred width in pixels, while FILL_HORIZONTAL still lets the
        // field grow with the dialog.
        gd.widthHint = 200;
        text.setLayoutData(gd);
        text.setText(value);
        return text;
    }

    @Override
    protected void okPressed() {
        String newVendor = textVendor.getText().trim();
        String newToolchain = textToolchain.getText().trim();
        String newSeries = textSeries.getText().trim();
        String newType = textType.getText().trim();
        // A single field that is empty after trimming, such as a series of "  ", keeps the dialog
        // open with a warning and leaves every stored value unchanged.
        if (newVendor.isEmpty() || newToolchain.isEmpty() || newSeries.isEmpty() || newType.isEmpty()) {
            MessageDialog.openWarning(getShell(), Messages.TemplateCopyDialog_4, Messages.TemplateCopyDialog_5);
            return;
        }
        // The values are stored before super.okPressed closes the dialog and disposes the widgets,
        // after which the texts could no longer be read.
        vendor = newVendor;
        toolchain = newToolchain;
        series = newSeries;
        type = newType;
        super.okPressed();
    }

    public String getVendor() {
        return vendor;
    }

    public String getToolchain() {
        return toolchain;
    }

    public String getSeries() {
        return series;
    }

    public String getType() {
        return type;
    }
}
