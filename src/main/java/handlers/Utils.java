package handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class Utils {

	/**
	 * Returns the file-system path of the first selected element, or null when nothing selected
	 * is (or adapts to) a resource with a local location.
	 */
	public static String getSelectedResourcePath(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		// CDT elements and editor inputs adapt to their resource.
		IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
		if (resource == null || resource.getLocation() == null) {
			return null;
		}
		return resource.getLocation().toOSString();
	}
}
