/*
 * Integration tests of AutoStartLoop handling a temp.ini file at the install root that names a
 * project folder to import. Each test stops the running loop, writes a folder with a .project and
 * an old.wvproj plus the ini that points at it, and calls startTask directly on the UI thread. One
 * test expects the folder to be imported under its own name, with its .wvproj renamed. The other
 * expects a name containing '=' to raise a warning dialog and change nothing. tearDown removes the
 * ini, the workspace project without its content, and the temp tree.
 */
package autoStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AutoStartLoopIT {

	private Path tmp;
	private File ini;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		// The poller started at workbench startup would race this test for temp.ini.
		AutoStartLoop.getInstance().stop();
		tmp = Files.createTempDirectory("autoimport");
		// The ini is written at the install root, and it is the same file that each test expects
		// startTask to delete.
		ini = new File(Platform.getInstallLocation().getURL().getPath(), "temp.ini");
	}

	@After
	public void tearDown() throws Exception {
		ini.delete();
		if (project != null && project.exists()) {
			// delete(false, true, ...) removes the project from the workspace but keeps its
			// content, which the walk below then deletes.
			project.delete(false, true, null);
		}
		// Reverse order visits children before their folder, so each directory is empty when it is
		// deleted.
		Files.walk(tmp).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	private File projectFolder(String name) throws Exception {
		File folder = new File(tmp.toFile(), name);
		folder.mkdirs();
		// The .project names the project "old", so finding a project named after the folder shows
		// that the import takes its name from the folder.
		Files.writeString(new File(folder, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<projectDescription><name>old</name><comment></comment><projects></projects>"
				+ "<buildSpec></buildSpec><natures></natures></projectDescription>\n");
		Files.writeString(new File(folder, "old.wvproj").toPath(), "x");
		Files.writeString(ini.toPath(), folder.getAbsolutePath());
		return folder;
	}

	@Test
	public void tempIniImportsTheFolderAndRenamesItsWvproj() throws Exception {
		File folder = projectFolder("AutoDemo");
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("AutoDemo");
		AutoStartLoop.getInstance().startTask();
		assertFalse(ini.exists());
		assertTrue(project.isOpen());
		assertEquals(folder, project.getLocation().toFile());
		assertTrue(new File(folder, "AutoDemo.wvproj").isFile());
		assertFalse(new File(folder, "old.wvproj").exists());
	}

	@Test
	public void forbiddenCharacterWarnsAndImportsNothing() throws Exception {
		File folder = projectFolder("Bad=Demo");
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Bad=Demo");
		final boolean[] warned = new boolean[1];
		final Display display = Display.getCurrent();
		// The warning dialog blocks inside startTask, so this timer fires from the dialog's event
		// loop, records the MessageDialog shell and closes it, which lets startTask return.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof MessageDialog) {
					warned[0] = true;
					shell.close();
				}
			}
		});
		AutoStartLoop.getInstance().startTask();
		assertTrue(warned[0]);
		assertFalse(ini.exists());
		assertFalse(project.exists());
		assertTrue(new File(folder, "old.wvproj").exists());
	}
}
