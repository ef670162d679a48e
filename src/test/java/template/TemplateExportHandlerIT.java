/*
 * Tests TemplateExportHandler, which exports the project selected in the Project Explorer as a
 * template zip. The handler's modal dialogs are answered by TemplateManageDialogIT.answer, which
 * must be queued before runHandler blocks. The tests check the zip contents, the renaming of the
 * project inside it, the exclusion of build output, the escaping of the description in .template,
 * re-importing the zip, exporting into a folder of the project itself, and the information message
 * shown when nothing is selected. tearDown removes both projects and the output folder.
 */
package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static template.TemplateManageDialogIT.answer;
import static template.TemplateManageDialogIT.texts;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.junit.After;
import org.junit.Test;

import convertProjectUtil.XmlMofidyUtil;
import importOperation.ImportUtil;
import template.TemplateManageDialogIT.Step;
import wizard.FileTool;

public class TemplateExportHandlerIT {

	/**
	 * A fixed folder under the temp directory that every export writes into.
	 */
	private final File out = new File(System.getProperty("java.io.tmpdir"), "tmplExportIT");

	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ItExpProj");

	private final IProject again = ResourcesPlugin.getWorkspace().getRoot().getProject("ItAgain");

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
		again.delete(true, true, null);
		FileTool.deleteFolder(out.getPath());
	}

	private static void write(File dir, String path, String text) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/**
	 * Reads a whole entry as a string in the default charset; a missing entry ends in an
	 * exception.
	 */
	private static String entry(ZipFile zip, String name) throws Exception {
		return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes());
	}

	private void runHandler(Object selected) throws Exception {
		ProjectExplorer explorer = (ProjectExplorer) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView(ProjectExplorer.VIEW_ID);
		// Null gives an empty selection, which the no-project test uses.
		explorer.selectReveal(selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
		IHandlerService service = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// Only the application context is filled in, taken from the handler service's current
		// state; the command and trigger are null and there are no parameters.
		new TemplateExportHandler()
				.execute(new ExecutionEvent(null, Collections.emptyMap(), null, service.getCurrentState()));
	}

	@Test
	public void exportedZipHoldsTheRenamedProjectAndImportsAgain() throws Exception {
		project.create(null);
		project.open(null);
		File dir = project.getLocation().toFile();
		// The old project name appears inside the id and in workspacePath, so both must come out
		// under the new name.
		write(dir, ".cproject", "<?xml version=\"1.0\"?><cproject><storageModule moduleId=\"cdtBuildSystem\">"
				+ "<project id=\"ItExpProj.cdt.managedbuild.target.gnu.exe.42\" projectType=\"cdt.managedbuild.target.gnu.exe\"/>"
				+ "</storageModule><storageModule moduleId=\"refreshScope\">"
				+ "<resource resourceType=\"PROJECT\" workspacePath=\"/ItExpProj\"/></storageModule></cproject>");
		// The launch file keeps its file name in the zip, but its project and program attributes
		// must be rewritten.
		write(dir, "ItExpProj obj.launch", "<?xml version=\"1.0\"?><launchConfiguration type=\"t\">"
				+ "<stringAttribute key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"obj/ItExpProj.elf\"/>"
				+ "<stringAttribute key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"ItExpProj\"/></launchConfiguration>");
		write(dir, ".template", "Vendor=WCH\nToolchain=RISC-V\nSeries=CH32V\nDescription=old Series\n");
		write(dir, "src/main.c", "int main(){}");
		// Build output, settings and the .wvproj file, which the export must leave out.
		for (String left : new String[] { "obj/main.o", ".settings/a.prefs", "ItExpProj.wvproj" }) {
			write(dir, left, "x");
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		out.mkdirs();

		// ProjectExportAsTemplateDialog's texts: vendor, series, name, path, description.
		answer(new Step(ProjectExportAsTemplateDialog.class, IDialogConstants.OK_LABEL, s -> {
			// The vendor and series fields keep their prefilled values, as the expected .template
			// below shows. The description contains a real newline.
			List<Text> t = texts(s, SWT.BORDER);
			t.get(3).setText(out.getPath());
			t.get(2).setText("ItTpl");
			t.get(4).setText("new\nline");
		}), new Step(MessageDialog.class, IDialogConstants.OK_LABEL));
		runHandler(project);

		File zipFile = new File(out, "ItTpl.zip");
		// Only the zip may remain; no staging folder named after the template is left next to it.
		assertFalse(new File(out, "ItTpl").exists());
		try (ZipFile zip = new ZipFile(zipFile)) {
			List<String> names = zip.stream().map(e -> e.getName()).toList();
			assertTrue(names.toString(), names.containsAll(List.of(".project", ".cproject", "src/main.c")));
			assertFalse(names.toString(), names.stream()
					.anyMatch(n -> n.startsWith("obj/") || n.startsWith(".settings/") || n.endsWith(".wvproj")));
			assertTrue(entry(zip, ".project").contains("<name>ItTpl</name>"));
			String cproject = entry(zip, ".cproject");
			// "ItExpProj" is replaced by "ItTpl" both in the id prefix and in the workspace path.
			assertTrue(cproject, cproject.contains("\"ItTpl.cdt.managedbuild.target.gnu.exe.42\"")
					&& cproject.contains("\"/ItTpl\""));
			String launch = entry(zip, "ItExpProj obj.launch");
			assertTrue(launch, launch.contains("value=\"ItTpl\"") && launch.contains("value=\"obj/ItTpl.elf\""));
		}
		// The real newline typed into the description is stored as the two characters backslash
		// and n.
		assertEquals("Vendor=WCH\nToolchain=RISC-V\nSeries=CH32V\nDescription=new\\nline\n",
				XmlMofidyUtil.getInstance().getChipContent(zipFile));

		// Importing the zip under the new name "ItAgain" must rename the project again in
		// .project.
		ImportUtil.importProjectFromZip(false, "WCH", "CH32V", "ItAgain", null, zipFile.getPath(),
				new NullProgressMonitor());
		assertTrue(again.getFile("src/main.c").exists());
		assertTrue(Files.readString(again.getLocation().append(".project").toFile().toPath())
				.contains("<name>ItAgain</name>"));
	}

	@Test
	public void exportIntoAFolderOfTheProjectLeavesTheStagingFolderOut() throws Exception {
		project.create(null);
		project.open(null);
		File dir = project.getLocation().toFile();
		write(dir, "src/main.c", "int main(){}");
		// The target folder lies inside the project being exported, so any staging copy placed
		// there would itself be zipped; no entry may contain "ItExpProj/".
		File inside = new File(dir, "exp");
		inside.mkdirs();

		answer(new Step(ProjectExportAsTemplateDialog.class, IDialogConstants.OK_LABEL, s -> {
			List<Text> t = texts(s, SWT.BORDER);
			t.get(0).setText("WCH");
			t.get(1).setText("CH32V");
			// The name field is left empty, and the zip is expected to take the project's name,
			// ItExpProj.zip.
			t.get(3).setText(inside.getPath());
			TemplateManageDialogIT.find(s, Combo.class).get(0).select(0);
		}), new Step(MessageDialog.class, IDialogConstants.OK_LABEL));
		runHandler(project);

		try (ZipFile zip = new ZipFile(new File(inside, "ItExpProj.zip"))) {
			List<String> names = zip.stream().map(e -> e.getName()).toList();
			assertTrue(names.toString(), names.contains("src/main.c"));
			assertFalse(names.stream().anyMatch(n -> n.contains("ItExpProj/")));
		}
	}

	@Test
	public void noProjectSelectedIsAnInformation() throws Exception {
		// An array, so the lambda can set the flag.
		boolean[] shown = { false };
		answer(new Step(MessageDialog.class, IDialogConstants.OK_LABEL, s -> shown[0] = true));
		runHandler(null);
		assertTrue(shown[0]);
	}
}
