/*
 * Stand-in for CDT's org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy, one include path
 * under the "Includes" node (CDT is not on Maven Central as OSGi bundles).
 */
package org.eclipse.cdt.internal.ui.cview;

public class IncludeReferenceProxy {

	private final IncludeRefContainer container;

	public IncludeReferenceProxy(IncludeRefContainer container) {
		this.container = container;
	}

	public IncludeRefContainer getIncludeRefContainer() {
		return container;
	}
}
