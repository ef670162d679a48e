/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.ICElement (CDT is not on Maven Central as OSGi
 * bundles): only the member the plug-in calls.
 */
package org.eclipse.cdt.core.model;

public interface ICElement {

	/** The C project that holds this element. */
	ICProject getCProject();
}
