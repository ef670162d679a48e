/*
 * Holds localized message strings for the import code. When the class loads, NLS fills each public
 * static String field from the entry with the same key in the importOperation.messages bundle.
 */
package importOperation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "importOperation.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String ImportUtil_0;

	public static String ImportUtil_1;

	public static String ImportUtil_11;

	public static String ImportUtil_14;

	public static String ImportUtil_2;

	public static String ImportUtil_3;
	
	public static String ImportUtil_5;

	public static String ImportUtil_23;

	public static String ImportUtil_6;
	
	public static String ProjectDefine_0;
	
}
