/*
 * Integration test for AddExternLibraryImp.add, which links an outside folder into a project and
 * records it as a source entry. setUp creates LinkDemo with a src folder and a .cproject holding
 * two configurations, obj and release, each with a src source entry. It also makes an empty temp
 * folder to link. The test checks four refusals by their messages, then one successful add, then
 * that a second add under the same name is refused. tearDown pumps UI events before deleting the
 * project with its content and the temp folder.
 */
package extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AddExternLibraryImpIT {

	/**
	 * %s is the configuration name; each configuration starts with only the src entry, so the test
	 * can count the lib entries that add creates.
	 */
	private static final String CFG = "<storageModule moduleId=\"cdtBuildSystem\" version=\"4.0.0\">"
			+ "<configuration name=\"%s\"><sourceEntries>"
			+ "<entry flags=\"VALUE_WORKSPACE_PATH|RESOLVED\" kind=\"sourcePath\" name=\"src\"/>"
			+ "</sourceEntries></configuration></storageModule>";

	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("LinkDemo");
	private Path ext;

	@Before
	public void setUp() throws Exception {
		project.create(null);
		project.open(null);
		String root = project.getLocation().toOSString();
		Files.writeString(new File(root, ".cproject").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
				+ "<?fileVersion 4.0.0?><cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
				+ "<cconfiguration id=\"a\">" + String.format(CFG, "obj") + "</cconfiguration>"
				+ "<cconfiguration id=\"b\">" + String.format(CFG, "release") + "</cconfiguration></storageModule>"
				+ "<storageModule moduleId=\"refreshScope\"><configuration configurationName=\"obj\"/></storageModule></cproject>");
		new File(root, "src").mkdir();
		ext = Files.createTempDirectory("extlib");
	}

	@After
	public void tearDown() throws Exception {
		// Let the refresh jobs that add() schedules run their UI part.
		Display display = Display.getCurrent();
		// For 1.5 s, events are dispatched while there are any, and the thread sleeps 20 ms
		// whenever the queue is empty, so the loop neither spins nor blocks.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		// delete(true, true, ...) forces the delete and also removes the content on disk.
		project.delete(true, true, null);
		Files.walk(ext).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	private static void refused(String project, String folder, String path, String message) {
		try {
			AddExternLibraryImp.add(project, folder, path);
			fail(message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void linksFolderOnceAndRefusesBadInput() throws Exception {
		String root = project.getLocation().toOSString();
		String path = ext.toString();
		// The refusals run before any add, so each error comes from the argument checks alone: an
		// empty project name, an unknown project, a path inside the project, and the folder name
		// src, which is already used.
		refused("", "lib", path, Messages.AddExternLibraryImp_4);
		refused("NoSuchProject", "lib", path, Messages.AddExternLibraryImp_6);
		refused("LinkDemo", "lib", root + File.separator + "inner", Messages.AddExternLibraryImp_9);
		refused("LinkDemo", "src", path, Messages.AddExternLibraryImp_0);

		AddExternLibraryImp.add("LinkDemo", "lib", path);
		String cproject = Files.readString(new File(root, ".cproject").toPath());
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of matches: one lib entry per configuration, two in all.
		assertEquals(2, cproject.split("kind=\"sourcePath\" name=\"lib\"", -1).length - 1);
		// The refreshScope entry must survive the rewrite of .cproject unchanged.
		assertTrue(cproject.contains("<configuration configurationName=\"obj\"/>"));
		// Whitespace is stripped so the check does not depend on how .project is indented; the
		// location is the path in IPath's portable form, with forward slashes.
		String dotProject = Files.readString(new File(root, ".project").toPath()).replaceAll("\\s", "");
		assertTrue(dotProject, dotProject.contains("<linkedResources><link><name>lib</name><type>2</type><location>"
				+ org.eclipse.core.runtime.IPath.fromOSString(path).toString() + "</location></link></linkedResources>"));

		// A second add of lib is refused, so a folder name is linked at most once.
		refused("LinkDemo", "lib", path, Messages.AddExternLibraryImp_13);
	}
}
