package handlers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;

/**
 * Opens a console for the workspace, using Console.bat from the install directory when it exists.
 */
public class WorkspaceConsole extends AbstractHandler {
	public WorkspaceConsole() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		String installPath = Platform.getInstallLocation().getURL().getFile();
		// getFile() gives the install location in URL path form.
		File file_console = new File(installPath + File.separator + "Console.bat");
		String workspacepath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		ArrayList<String> dos_console = new ArrayList<String>();
		try {
			// judge the os
			String os = Platform.getOS();
			if (os.equals(Platform.OS_LINUX)) {
				if (file_console.exists()) {
					// The full path is passed, so the script is taken from installPath.
					dos_console.add(file_console.getPath());
					// The workspace location is added as an argument only when it is non-empty.
					if (workspacepath != null && !workspacepath.equals("")) {
						dos_console.add(workspacepath);
					}
				} else {
					// exec does not wait for the process, so no shell backgrounding is needed
					dos_console.add("xterm");
				}
				// The console starts in the workspace folder.
				Runtime.getRuntime().exec(dos_console.toArray(new String[dos_console.size()]), null, new File(workspacepath));
			} else if (os.equals(Platform.OS_WIN32)) {
				dos_console.add("cmd");
				dos_console.add("/k");
				dos_console.add("start");
				if (file_console.exists()) {
					dos_console.add(file_console.getPath());
					if (workspacepath != null && !workspacepath.equals("")) {
						dos_console.add(workspacepath);
					}
				} else {
					// With start, the first quoted argument becomes the new window's title, so
					// this window is named Console.
					dos_console.add("\"Console\"");
				}
				// The console starts in the workspace folder.
				Runtime.getRuntime().exec(dos_console.toArray(new String[dos_console.size()]), null, new File(workspacepath));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
