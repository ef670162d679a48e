/*
 * Collects the details for exporting a project as a template: vendor, series, template name,
 * toolchain, a target directory and an optional description. The constructor arguments prefill the
 * widgets, listeners keep the OK button in step with the required fields, and okPressed trims
 * every value into the matching field and warns about the first empty one. Callers read the
 * getters after open returns; before OK is accepted they still hold the constructor's values, and
 * path stays null.
 */
package template;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class ProjectExportAsTemplateDialog extends TitleAreaDialog {

	/**
	 * Shell text, header title and header message, fixed in the constructor and applied in
	 * configureShell and createDialogArea.
	 */
	private String title;
	private String headerTitle;
	private String message;
	
	private Text textVendor;
	private Text textSeries;
	private Text textTemplateName;
	private Text textTargetPath;
	
	/**
	 * Prefill values from the constructor, replaced by the trimmed widget contents when OK is
	 * pressed; path is set only then.
	 */
	private String vendor;
	private String toolchain;
	private String series;
	private String description;
	private String name;
	private String path;
	private Text textDesc;
	private Combo comboTc;

	/**
	 * Every string argument must be non-null: each is passed to Text.setText, which rejects null,
	 * and toolchain is also compared with equals.
	 */
	public ProjectExportAsTemplateDialog(Shell parentShell, String vendor, String toolchain, String series, String description, String projName) {
		super(parentShell);
		this.vendor = vendor;
		this.toolchain = toolchain;
		this.series = series;
		this.description = description;
		this.name = projName;
		
		title = extern.Messages.ExportTemplateDialog_DialogTitle;
		headerTitle = NLS.bind(extern.Messages.ExportTemplateDialog_Title, projName);
		message = extern.Messages.ExportTemplateDialog_Info;
		
		setShellStyle(getShellStyle() | SWT.SHEET);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.setImage(ResourceManager.getPluginImage("com.mounriver.project", "icon/sample.png"));//$NON-NLS-1$
		shell.setSize(600, 360);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(headerTitle);
		setMessage(message);

		Composite userComp = new Composite(parent, SWT.SINGLE);
		// Six columns: row one holds the vendor, series and template name label/text pairs; row
		// two holds toolchain label and combo, path label, path field spanning two, and Browse,
		// again six; the description then spans all six.
		userComp.setLayout(new GridLayout(6, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.verticalIndent = 5;
		userComp.setLayoutData(gd);
		
		Label labelVendor = new Label(userComp, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		labelVendor.setLayoutData(gd);
		labelVendor.setText(extern.Messages.ExportTemplateDialog_Vendor);
		textVendor = new Text(userComp, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 120;
		textVendor.setLayoutData(gd);				
		// setText runs before the listener is added, so prefilling does not call updateOkButton.
		textVendor.setText(vendor);
		textVendor.setToolTipText(vendor);
		textVendor.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateOkButton();
			}
		});
		
		Label labelSeries = new Label(userComp, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		labelSeries.setLayoutData(gd);
		labelSeries.setText(extern.Messages.ExportTemplateDialog_Series);
		textSeries = new Text(userComp, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 120;
		textSeries.setLayoutData(gd);				
		textSeries.setText(series);
		textSeries.setToolTipText(series);
		textSeries.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateOkButton();
			}
		});

		Label labelType = new Label(userComp, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		labelType.setLayoutData(gd);
		labelType.setText(extern.Messages.ExportTemplateDialog_TemplateName);
		textTemplateName = new Text(userComp, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 120;
		textTemplateName.setLayoutData(gd);				
		textTemplateName.setText(name);
		textTemplateName.setToolTipText(name);
		// Focus starts on the template name with its text selected, so typing replaces the project
		// name.
		textTemplateName.setFocus();
		textTemplateName.selectAll();
		textTemplateName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateOkButton();
			}
		});
		
		Label labelTc = new Label(userComp, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		labelTc.setLayoutData(gd);
		labelTc.setText(extern.Messages.TemplateExportDialog_4);
		comboTc = new Combo(userComp,SWT.READ_ONLY);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.widthHint = 105;
		comboTc.setLayoutData(gd);
		comboTc.setItems(new String[]{"RISC-V","ARM"});
		// A toolchain other than these two leaves nothing selected. The combo text is then empty,
		// so OK stays disabled until one is chosen, and okPressed rejects it.
		if(toolchain.equals("RISC-V")) {
			comboTc.select(0);
		}else if(toolchain.equals("ARM")) {
			comboTc.select(1);
		}
		comboTc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateOkButton();
			}
		});
				
		Label labelPath = new Label(userComp, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		labelPath.setLayoutData(gd);
		labelPath.setText(extern.Messages.ExportTemplateDialog_ExportPath);
		textTargetPath = new Text(userComp, SWT.BORDER | SWT.READ_ONLY);
		// Read-only and disabled, so the path can only come from the Browse button.
		textTargetPath.setEnabled(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		textTargetPath.setLayoutData(gd);
		
		Button btnBrowse = new Button(userComp, SWT.NONE);
		gd = new GridData();
		btnBrowse.setLayoutData(gd);
		btnBrowse.setText(extern.Messages.ExportTemplateDialog_Browse);
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				String path = directoryDialog.open();
				if(path != null) {
					File file = new File(path);
					// Only an existing directory is accepted; a cancelled dialog returns null and
					// leaves the field unchanged.
					if (file != null && file.exists() && file.isDirectory()) {
						textTargetPath.setText(path);
						textTargetPath.setToolTipText(path);
						updateOkButton();
					}
				}
			}
		});

		textDesc = new Text(userComp, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 6;
		textDesc.setLayoutData(gd);		
		textDesc.setText(description);
		
		return userComp;
	}

	@Override
	protected void initializeBounds() {
		// By now the button bar exists, so this sets the initial OK state; for example, prefilled
		// vendor, series and name with an empty path leave OK disabled until a directory is
		// browsed.
		updateOkButton();
		super.initializeBounds();
	}

	/**
	 * OK is enabled only when vendor, toolchain, series, template name and target path are all
	 * non-blank; the description is optional. getButton returns null before the button bar exists.
	 */
	private void updateOkButton() {
		String tempVendor = textVendor.getText().trim();
		String tempToolchain = comboTc.getText().trim();
		String tempSeries = textSeries.getText().trim();
		String tempType = textTemplateName.getText().trim();
		
		Button buttonOk = getButton(IDialogConstants.OK_ID);
		if (buttonOk != null) {
			buttonOk.setEnabled(tempVendor.trim().length() > 0 && tempToolchain.trim().length() > 0 && tempSeries.trim().length() > 0 && tempType.trim().length() > 0
							&& textTargetPath.getText().trim().length() > 0);
		}
	}
	
	
	@Override
	protected void okPressed() {

		// Fields are overwritten before validating, so even when a check fails and the dialog
		// stays open they already hold the trimmed text.
		vendor = textVendor.getText().trim();
		toolchain = comboTc.getText().trim();
		series = textSeries.getText().trim();
		description = textDesc.getText().trim();
		name = textTemplateName.getText().trim();
		path = textTargetPath.getText().trim();
		// Checks run in the order vendor, toolchain, series, name, path; only the first empty one
		// is reported, and returning keeps the dialog open.
		if (vendor == null || vendor.isEmpty()) {
			showMessageDialog(extern.Messages.TemplateExportDialog_0);
			return;
		}
		if(toolchain == null || toolchain.isEmpty()) {
			showMessageDialog(extern.Messages.TemplateExportDialog_9);
			return;
		}
		if (series == null || series.isEmpty()) {
			showMessageDialog(extern.Messages.TemplateExportDialog_1);
			return;
		}
		if (name == null || name.isEmpty()) {
			showMessageDialog(extern.Messages.TemplateExportDialog_2);
			return;
		}
		if (path == null || path.isEmpty()) {
			showMessageDialog(extern.Messages.TemplateExportDialog_3);
			return;
		}
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	private void showMessageDialog(String message) {
		MessageDialog.openWarning(getShell(), extern.Messages.AddExternLinkFolderDialog_12, message);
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

	public String getName() {
		return name;
	}
	
	/**
	 * Null unless OK was accepted; otherwise the directory chosen through Browse.
	 */
	public String getPath() {
		return path;
	}
	
	public String getDescription() {
		return description;
	}

}
