/*
 * Checks the install directory for a request file named temp.ini every 1.5 seconds and imports the
 * folder path it contains as a workspace project. A scheduled executor calls startTask, which
 * reads the file through getTargetProjectPath and then deletes it. On the UI thread, the folder
 * name is checked against FORBIDDEN_CHAR and the workspace name rules. If both checks pass, the
 * folder is imported and renameWVProjectFile renames its .wvproj file to match the folder. start
 * launches the schedule only when none is running, and stop ends it so that start can run it
 * again.
 */
package autoStart;

import importOperation.ImportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class AutoStartLoop {

	/**
	 * Request file name, resolved against the install directory in startTask.
	 */
	private String name = "temp.ini";
	private static AutoStartLoop autoStartLoop;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static AutoStartLoop getInstance() {
		if (autoStartLoop == null) {
			synchronized (AutoStartLoop.class) {
				autoStartLoop = new AutoStartLoop();
			}
		}
		return autoStartLoop;
	}

	/**
	 * Non-null while polling runs; start and stop both treat it as the running flag.
	 */
	private ScheduledExecutorService service;

	/**
	 * A second call is a no-op. The first poll runs 1500 ms after start, and each later poll runs
	 * 1500 ms after the previous one ends, so polls never overlap.
	 */
	public void start() {
		if (service != null) {
			return;
		}
		Runnable task = new Runnable() {

			@Override
			public void run() {
				startTask();
			}
		};
		service = Executors.newScheduledThreadPool(2);
		service.scheduleWithFixedDelay(task, 1500, 1500, TimeUnit.MILLISECONDS);
	}

	/**
	 * shutdownNow interrupts a poll in progress, and clearing the field lets a later start
	 * schedule again.
	 */
	public void stop() {
		if (service != null) {
			service.shutdownNow();
			service = null;
		}
	}

	void startTask() {
		// Turns the install URL path into a platform path, e.g. "/C:/MRS/" becomes "C:\MRS" on Windows.
		String installPath = new File(Platform.getInstallLocation().getURL()
				.getPath()).getPath();
		// For example, "C:\MRS" becomes "C:\MRS\temp.ini".
		String configFilePath = installPath + File.separator + name;
		// Every exception is caught here because a scheduleWithFixedDelay task that throws gets no
		// further runs.
		try {
			checkAutoImportProject(configFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void checkAutoImportProject(String path) throws Exception {
		final String projectPath = getTargetProjectPath(path);

		// An absent file gives null and an empty file gives "", so both mean there is no request.
		if (projectPath == null || "".equalsIgnoreCase(projectPath)) {
			return;
		}
		// The request file is deleted before the import starts, so the next poll cannot repeat the
		// request even if the import fails.
		File file = new File(path);
		file.delete();

		Display display = Display.getDefault();
		if (!display.isDisposed()) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						// The project name is the last path segment, so "D:\work\Blink" gives
						// "Blink".
						String name = new File(projectPath).getName();
						// The warning names the first forbidden character found in list order, so
						// "a(b=" reports '=' because '=' comes before '('.
						for (char ch : FORBIDDEN_CHAR) {
							if(name.indexOf(ch) != -1){
								MessageDialog.openWarning(null, Messages.AutoStartLoop_Warning, NLS.bind(Messages.AutoStartLoop_WarningInfo, ch));
								return;
							}
						}
						final IStatus nameStatus = IDEWorkbenchPlugin.getPluginWorkspace().validateName(name,
								IResource.PROJECT);
						if (!nameStatus.isOK()) {
							MessageDialog.openWarning(null, Messages.AutoStartLoop_Warning, nameStatus.getMessage());
							return;
						}
						ImportUtil.importProjectFromFolder(projectPath, new NullProgressMonitor());
						renameWVProjectFile(projectPath);
					} catch (Exception e) {
						e.printStackTrace();
						MessageDialog.openInformation(null,Messages.AutoStartLoop_Warning, e.getMessage());
					}
				}
			};
			// syncExec blocks the polling thread until the checks, dialogs and import finish on
			// the UI thread.
			display.syncExec(runnable);
		}
	}
	
	/**
	 * Characters rejected in the folder name before the workspace's own name validation runs.
	 */
	public static final char[] FORBIDDEN_CHAR = { '=', ',', '#', '*', '&', '(',
	')', '{', '}' };


	/**
	 * Joins all lines with no separator and drops line breaks, so a path split over two lines
	 * becomes one string. Returns null when no such file exists.
	 */
	String getTargetProjectPath(String path) throws Exception {
		File file = new File(path);
		if (file.exists() && file.isFile()) {

			FileReader reader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			String s = "";
			while ((s = bufferedReader.readLine()) != null) {
				sb.append(s);
			}
			bufferedReader.close();
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Renames the .wvproj file only when the folder holds exactly one; for example,
	 * Blink\old.wvproj becomes Blink\Blink.wvproj.
	 */
	public static void renameWVProjectFile(String projectPath) {
		  File file = new File(projectPath);
		  if (!file.exists() || !file.isDirectory())
		    return; 
		  String projectName = file.getName();
		  File[] files = file.listFiles(new FilenameFilter() {
		        public boolean accept(File dir, String name) {
		          return name.endsWith(".wvproj");
		        }
		      });
		  // listFiles gives null when the directory can't be read; zero or several matches leave
		  // every file as it is.
		  if (files == null || files.length != 1)
		    return; 
		  File dstFile = files[0];
		  dstFile.renameTo(new File(dstFile.getParentFile(), projectName + ".wvproj"));
		}
}
