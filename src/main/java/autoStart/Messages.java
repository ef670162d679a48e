/*
 * Holds the two warning texts, which NLS fills from the autoStart.messages bundle when the class
 * loads.
 */
package autoStart;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "autoStart.messages"; //$NON-NLS-1$
	
	public static String AutoStartLoop_Warning, AutoStartLoop_WarningInfo;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
	}
}
