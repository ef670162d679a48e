/*
 * Holds the localized strings for the handlers package as public static fields. NLS fills them
 * from the handlers.messages bundle by matching each field name to a key when the class first
 * loads.
 */
package handlers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * This base name resolves to handlers/messages.properties and its locale variants. The keys
	 * must match the field names below exactly.
	 */
	private static final String BUNDLE_NAME = "handlers.messages"; //$NON-NLS-1$
	
	public static String AddFilesHandler_0;
	public static String AddFilesHandler_1;
	public static String AddFilesHandler_2;
	public static String AddFilesHandler_3;
		
	public static String AddFilesHandler_5;
	public static String AddFilesHandler_6;
	
	public static String AddFolderHandler_0;
	
	public static String ExportTemplateHandler_0; 
	public static String ExportTemplateHandler_1;
	public static String ExportTemplateHandler_2;
	public static String ExportTemplateHandler_3;	
	public static String ExportTemplateHandler_10;
	public static String ExportTemplateHandler_11;
	public static String ExportTemplateHandler_12;
	public static String ExportTemplateHandler_13;	
		
	public static String RebuildHandler_0;
	public static String RebuildHandler_1;
	
	public static String TemplateExportHandler_0;
	public static String TemplateExportHandler_1;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
