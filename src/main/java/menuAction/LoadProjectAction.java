package menuAction;

import importOperation.ImportUtil;

import org.eclipse.core.runtime.NullProgressMonitor;

import autoStart.AutoStartLoop;

/**
 * Imports an existing project folder into the workspace.
 */
public class LoadProjectAction {

	/**
	 * Imports the folder, which must hold a .project file, as a workspace project named after it.
	 */
	public static void startImportProject(String folder) throws Exception {
		ImportUtil.importProjectFromFolder(folder, new NullProgressMonitor());
	}

	/**
	 * The same rename as the auto-import: the folder's single .wvproj takes the folder's name.
	 */
	public static void renameWVProjectFile(String folder) {
		AutoStartLoop.renameWVProjectFile(folder);
	}
}
