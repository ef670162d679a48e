/*
 * Opens a VersionIntroDialog on the intro site's shell whenever an intro page runs this action;
 * the params are not used.
 */
package intro;

import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

import autoStart.VersionIntroDialog;

public class VersionIntroAction implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		new VersionIntroDialog(site.getShell()).open();
	}
}
