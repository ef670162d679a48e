/*
 * Reloads workspace resources from disk. refreshWorkspace runs synchronously on the caller's
 * thread. refreshProject schedules two jobs, each after a 500 ms delay. One job saves all editors
 * and closes and reopens the project; the other refreshes the project's full resource tree. Both
 * jobs do their work on the UI thread through syncExec, and the code sets no order between them.
 */
package build;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RefreshUtil {

	/**
	 * Refresh the full workspace
	 */
	public static void refreshWorkspace() {
		// Each project is refreshed on its own, so a CoreException from one is printed and the
		// loop goes on to the rest.
		IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (final IProject project : allProjects) {
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * refresh  the project 
	 * @param project
	 */
	public static void refreshProject(final IProject project) {

		Job j = new Job("Update Resource") {
			protected IStatus run(IProgressMonitor monitor) {
				final Display display = Display.getDefault();
				if (!display.isDisposed()) {
					Runnable runnable = new Runnable() {

						public void run() {
							// Unsaved editors are saved without a prompt before the project is
							// closed and reopened.
							PlatformUI.getWorkbench().saveAllEditors(false);
							try {
								project.close(new NullProgressMonitor());
								project.open(new NullProgressMonitor());
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					};
					display.syncExec(runnable);
				}
				return Status.OK_STATUS;
			}
		};
		// The job starts 500 ms after scheduling, and refreshProject returns at once.
		j.schedule(500);
		Job j1 = new Job("Refresh") {
			protected IStatus run(IProgressMonitor monitor) {

				final Display display = Display.getDefault();
				if (!display.isDisposed()) {
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
							} catch (CoreException e) {
								e.printStackTrace();
							}

						}
					};
					display.syncExec(runnable);
				}
				return Status.OK_STATUS;
			}
		};
		// Uses the same 500 ms delay as the first job.
		j1.schedule(500);
	}
}
