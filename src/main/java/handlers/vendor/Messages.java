/*
 * Holds the single localized tooltip prefix used by SpecifyVendorHandler, loaded by NLS from the
 * handlers.vendor.messages bundle.
 */
package handlers.vendor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "handlers.vendor.messages"; //$NON-NLS-1$
	
	public static String SpecifyVendorHandler_0;	
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
