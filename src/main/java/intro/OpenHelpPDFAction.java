/*
 * Opens the bundled help PDF with the desktop's default viewer, or shows an information dialog
 * when the file is missing; openHelp is static so it can be called without an intro site.
 */
package intro;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class OpenHelpPDFAction implements IIntroAction {

	@Override
	public void run(IIntroSite site, Properties params) {
		openHelp();
	}

	public static void openHelp() {
		String installPath = Platform.getInstallLocation().getURL().getFile();
		// The file part of the install location URL is joined directly to ExTool, with no
		// separator added between them.
		String fullPath = installPath + "ExTool" + File.separator + "MounRiver_Help.pdf";
		File file = new File(fullPath);
		if (file.exists() && file.isFile()) {
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.OpenHelpPDFIntroAction_6, Messages.OpenHelpPDFIntroAction_7);
		}
	}
}
