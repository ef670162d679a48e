package intro;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective shown after a project import: the Project Explorer beside the editor area.
 */
public class Perspectives implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.addView("org.eclipse.ui.navigator.ProjectExplorer", IPageLayout.LEFT, 0.25f, layout.getEditorArea()); //$NON-NLS-1$
	}
}
