/*
 * Intro action that opens the new-project wizard in a modal dialog, closing the intro when the
 * wizard finishes with OK and taking it out of standby on Cancel.
 */
package intro;

import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

import wizard.NewProjectWizard;

public class NewMounRiverProjectAction implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		IntroPlugin.setIntroStandby(true);
		
		NewProjectWizard newWizard =new NewProjectWizard();
		newWizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		// Lets the wizard dialog show a progress area while the wizard runs its work.
		newWizard.setNeedsProgressMonitor(true);
		
		WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),  newWizard );
		// create builds the shell and pages before open shows them.
		dialog.create();
		int result = dialog.open();
		if(result == MessageDialog.OK) {
			IntroPlugin.closeIntro();
		}else if(result == MessageDialog.CANCEL) {
			IntroPlugin.setIntroStandby(false);
		}
	}
}
