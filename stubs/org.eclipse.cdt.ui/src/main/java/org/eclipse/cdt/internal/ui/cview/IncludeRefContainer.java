/*
 * Stand-in for CDT's org.eclipse.cdt.internal.ui.cview.IncludeRefContainer, the "Includes" node of
 * a C project in the navigator (CDT is not on Maven Central as OSGi bundles).
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.IAdaptable;

public class IncludeRefContainer implements IAdaptable {

	private final ICProject cProject;

	public IncludeRefContainer(ICProject cProject) {
		this.cProject = cProject;
	}

	/** Adapts to the C project that owns the include paths. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(cProject) ? adapter.cast(cProject) : null;
	}
}
