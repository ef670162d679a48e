/*
 * Intro action that imports an existing project chosen in a load dialog. After OK it imports from
 * the folder holding the chosen file, renames project files in that same folder, and switches the
 * active page to the intro.Perspectives perspective; any exception shows an error dialog. The
 * intro is closed after OK whether or not the import succeeded, while Cancel brings it back from
 * standby.
 */
package intro;

import importDialog.LoadProjectDialog;

import java.io.File;
import java.util.Properties;

import menuAction.LoadProjectAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class ImportProjectAction implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		IntroPlugin.setIntroStandby(true);

		Shell fShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		LoadProjectDialog fLoadProDialog = new LoadProjectDialog(fShell);
		int result = fLoadProDialog.open();
		if (result == MessageDialog.OK) {
			// The project directory is the parent of the file picked in the dialog, and both calls
			// below receive that directory's absolute path.
			File fProPath = new File(fLoadProDialog.getFilePath());
			try {
				LoadProjectAction.startImportProject(fProPath.getParentFile().getAbsolutePath());
				LoadProjectAction.renameWVProjectFile(fProPath.getParentFile().getAbsolutePath());

				// Open perspective
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPage page = window.getActivePage();
					if (page != null) {
						IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
						IPerspectiveDescriptor finalPersp = reg.findPerspectiveWithId("intro.Perspectives");
						page.setPerspective(finalPersp);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				MessageDialog.openError(fShell, importDialog.Messages.NewImportDialog_10, e1.getMessage());
			}
			IntroPlugin.closeIntro();
		} else if (result == MessageDialog.CANCEL) {
			IntroPlugin.setIntroStandby(false);
		}
	}

}
