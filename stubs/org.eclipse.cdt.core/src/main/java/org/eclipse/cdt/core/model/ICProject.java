/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.ICProject (CDT is not on Maven Central as OSGi
 * bundles): only the member the plug-in calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject extends ICElement {

	/** The workspace project behind this C project. */
	IProject getProject();
}
