/*
 * Intro action that opens the template management dialog, with no parent shell, after putting the
 * intro in standby; OK closes the intro and Cancel restores it.
 */
package intro;

import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

import template.TemplateManageDialog;

public class TemplateManageAction implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		IntroPlugin.setIntroStandby(true);
		
		TemplateManageDialog templateManageDialog = new TemplateManageDialog(null);
		
		int ret = templateManageDialog.open();
		if(ret == MessageDialog.OK) {
			IntroPlugin.closeIntro();
		}else if(ret == MessageDialog.CANCEL) {
			IntroPlugin.setIntroStandby(false);
		}
	}
}
