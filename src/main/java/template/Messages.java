/*
 * Localized strings for the template dialogs, loaded through Eclipse NLS: each public static
 * String field is filled from the key of the same name in the template.messages bundle when the
 * class is first initialized, so renaming a field means renaming its key too.
 */
package template;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files, resolved as template/messages.properties and its locale
	 * variants.
	 */
	private static final String BUNDLE_NAME = "template.messages"; //$NON-NLS-1$
	public static String TemplateManageDialog_0;
	public static String TemplateManageDialog_1;
	public static String TemplateManageDialog_2;
	public static String TemplateManageDialog_3;
	public static String TemplateManageDialog_4;
	public static String TemplateManageDialog_5;
	public static String TemplateManageDialog_6;
	public static String TemplateManageDialog_7;
	public static String TemplateManageDialog_8;
	public static String TemplateManageDialog_9;
	public static String TemplateManageDialog_10;
	public static String TemplateManageDialog_11;
	public static String TemplateManageDialog_12;
	public static String TemplateManageDialog_13;
	public static String TemplateManageDialog_14;
	public static String TemplateManageDialog_15;
	public static String TemplateManageDialog_16;
	public static String TemplateManageDialog_20;
	public static String TemplateManageDialog_21;
	public static String TemplateManageDialog_22;
	public static String TemplateManageDialog_23;
	public static String TemplateManageDialog_26;
	public static String TemplateManageDialog_27;
	public static String TemplateManageDialog_28;
	public static String TemplateManageDialog_39;
	public static String TemplateManageDialog_40;
	public static String TemplateManageDialog_35;
	public static String TemplateManageDialog_36;
	public static String TemplateExportDialog_0;
	public static String TemplateExportDialog_1;
	public static String TemplateExportDialog_2;
	public static String TemplateExportDialog_3;
	public static String TemplateExportDialog_5;
	public static String TemplateExportDialog_6;
	public static String TemplateCopyDialog_4;
	public static String TemplateCopyDialog_5;
	public static String TemplateCopyDialog_6;
	
	static {
		// Runs once, before any field is read; a key missing from the bundle leaves its field with
		// an NLS missing-message text rather than null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so instances are never created.
	 */
	private Messages() {
	}
}
