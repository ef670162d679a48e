/*
 * Tests importing a folder outside the workspace as a project named after the folder. Without a
 * .project file, the import fails with ImportUtil_0's message. Once .project exists, even though
 * it names another project, the import creates an open "LoadDemo" project located at that folder.
 * renameWVProjectFile then renames the .wvproj file after the folder. Importing the same folder
 * again after closing only reopens the project.
 */
package menuAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class LoadProjectActionIT {

	/**
	 * Assigned by the test itself; tearDown walks it afterwards.
	 */
	private Path tmp;
	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("LoadDemo");

	@After
	public void tearDown() throws Exception {
		if (project.exists()) {
			// Deletes the project but keeps its files, because the folder lives under tmp, which
			// is removed right after.
			project.delete(false, true, null);
		}
		Files.walk(tmp).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void importsFolderOutsideWorkspaceThenReopensIt() throws Exception {
		tmp = Files.createTempDirectory("loadproject");
		File folder = new File(tmp.toFile(), "LoadDemo");
		folder.mkdirs();
		try {
			LoadProjectAction.startImportProject(folder.getAbsolutePath());
			fail();
		} catch (Exception e) {
			assertEquals(importOperation.Messages.ImportUtil_0, e.getMessage());
		}
		// The description names "other", while the assertions expect "LoadDemo": the folder name
		// wins.
		Files.writeString(new File(folder, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<projectDescription><name>other</name><comment></comment><projects></projects>"
				+ "<buildSpec></buildSpec><natures></natures></projectDescription>\n");
		Files.writeString(new File(folder, "main.c").toPath(), "int main(void){return 0;}\n");
		Files.writeString(new File(folder, "old.wvproj").toPath(), "x");

		LoadProjectAction.startImportProject(folder.getAbsolutePath());
		LoadProjectAction.renameWVProjectFile(folder.getAbsolutePath());
		assertTrue(project.isOpen());
		assertEquals(folder, project.getLocation().toFile());
		assertTrue(project.getFile("main.c").exists());
		assertTrue(new File(folder, "LoadDemo.wvproj").isFile());
		assertFalse(new File(folder, "old.wvproj").exists());

		// The same folder again: the project already there is only reopened, no question asked.
		project.close(null);
		// Were the location compare to fail, the question asked would be closed (answered No).
		Display display = Display.getCurrent();
		// If the import asked a question, closing the MessageDialog shell after 1 s unblocks the
		// call instead of hanging the test.
		Runnable closer = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof MessageDialog) {
					shell.close();
				}
			}
		};
		display.timerExec(1000, closer);
		LoadProjectAction.startImportProject(folder.getAbsolutePath());
		// A negative delay cancels the pending closer, so it cannot close a dialog opened later.
		display.timerExec(-1, closer);
		LoadProjectAction.renameWVProjectFile(folder.getAbsolutePath());
		assertTrue(project.isOpen());
		assertEquals(folder, project.getLocation().toFile());
		assertTrue(new File(folder, "LoadDemo.wvproj").isFile());
	}
}
