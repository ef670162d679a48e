/*
 * Holds localized UI strings for this package: NLS fills each public static String field at class
 * load from the importDialog.messages bundle, matching bundle keys to field names.
 */
package importDialog;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "importDialog.messages"; //$NON-NLS-1$
	public static String CreateFolderDialog_1;
	public static String CreateFolderDialog_2;
	public static String CreateFolderDialog_3;
	public static String NewImportDialog_0;
	public static String NewImportDialog_1;
	public static String NewImportDialog_10;
	public static String NewImportDialog_2;
	public static String NewImportDialog_3;
	public static String NewImportDialog_4;
	public static String NewImportDialog_5;
	public static String NewImportDialog_6;
	public static String NewImportDialog_7;
	public static String NewImportDialog_8;
	public static String NewImportDialog_9;
	public static String NewImportDialog_lblNewLabel_2_text;
	public static String NewImportDialog_lblNewLabel_3_text;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class only holds static fields.
	 */
	private Messages() {
	}
}
