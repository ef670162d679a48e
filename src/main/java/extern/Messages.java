/*
 * Holds localized strings as public static fields. Eclipse NLS fills them from the extern.messages
 * bundle when the class is first loaded. AddExternLibraryImp reads them directly as exception
 * texts, and the other groups are read by code that shares this bundle.
 */
package extern;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * This is the bundle base name. NLS resolves it to extern/messages.properties on the class
	 * path, along with locale variants such as messages_zh.properties.
	 */
	private static final String BUNDLE_NAME = "extern.messages"; //$NON-NLS-1$
	
	/**
	 * NLS assigns values by matching each public static String field name against a key in the
	 * bundle. A field renamed without its key, or a key without its field, is no longer linked.
	 */
	public static String AddExternLibraryImp_0;	
	public static String AddExternLibraryImp_13;
	public static String AddExternLibraryImp_17;
	public static String AddExternLibraryImp_2;
	public static String AddExternLibraryImp_4;
	public static String AddExternLibraryImp_6;
	public static String AddExternLibraryImp_9;
	
	/**
	 * The groups follow the key prefixes used in the properties file, and a field's order has no
	 * effect on loading.
	 */
	public static String AddExternLinkFolderDialog_0;
	public static String AddExternLinkFolderDialog_1;	 
	public static String AddExternLinkFolderDialog_10;
	public static String AddExternLinkFolderDialog_11;
	public static String AddExternLinkFolderDialog_12;
	public static String AddExternLinkFolderDialog_3;
	public static String AddExternLinkFolderDialog_4;
	public static String AddExternLinkFolderDialog_5;
	public static String AddExternLinkFolderDialog_6;
	public static String AddExternLinkFolderDialog_8;
	public static String AddExternLinkFolderDialog_15;
	
	public static String ExportTemplateDialog_DialogTitle;
	public static String ExportTemplateDialog_Title;
	public static String ExportTemplateDialog_Info;
	public static String ExportTemplateDialog_TemplateName;
	public static String ExportTemplateDialog_ExportPath;
	public static String ExportTemplateDialog_Vendor;
	public static String ExportTemplateDialog_Series;
	public static String ExportTemplateDialog_Browse;
	public static String ExportTemplateDialog_EmptyName;
	public static String ExportTemplateDialog_EmptyPath;	
	
	public static String ImportTemplateDialog_Title;
	public static String ImportTemplateDialog_Info;
	public static String ImportTemplateDialog_Path;
	public static String ImportTemplateDialog_Browse;
	public static String ImportTemplateDialog_EmptyPath;
	
	public static String TemplateExportDialog_0;
	public static String TemplateExportDialog_1;
	public static String TemplateExportDialog_2;
	public static String TemplateExportDialog_3;
	public static String TemplateExportDialog_4;
	public static String TemplateExportDialog_9;	
	
	public static String XmlUtil_0;
	public static String XmlUtil_1;	
	public static String XmlUtil_26;
	public static String XmlUtil_27;
	public static String XmlUtil_28;
	public static String XmlUtil_3;
	public static String XmlUtil_36;
	public static String XmlUtil_6;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private because the class is only a holder of static fields and is never
	 * instantiated.
	 */
	private Messages() {
	}
}
