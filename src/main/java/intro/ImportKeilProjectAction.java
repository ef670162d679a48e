/*
 * Runs from the welcome intro: it puts the intro in standby, opens the Keil project conversion
 * dialog, then closes the intro on OK or restores it on Cancel; any other return code leaves it in
 * standby.
 */
package intro;

import convert.ConvertKeilProjectDialog;

import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class ImportKeilProjectAction implements IIntroAction {


	@Override
	public void run(IIntroSite site, Properties params) {

		IntroPlugin.setIntroStandby(true);
		ConvertKeilProjectDialog dialog = new ConvertKeilProjectDialog(site.getShell());
		int result = dialog.open();
		if(result == MessageDialog.OK) {
			IntroPlugin.closeIntro();
		}else if(result == MessageDialog.CANCEL) {
			IntroPlugin.setIntroStandby(false);
		}
	}

}
