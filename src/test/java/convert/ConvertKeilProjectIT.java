/*
 * Integration tests that drive ConvertKeilProjectDialog and ConvertProjectImp.ConvertKeilProject
 * on a generated project file, then check the converted project on disk and in the workspace.
 * install copies the ProLib tree and ConvertProject.exe from the stubs folder into the install
 * area once per class. keil writes the source files and the .uvprojx file that the tests use as
 * input. Each test starts a repeating timer that closes any MessageDialog and records its title,
 * so the list of titles shows which errors were reported. tearDown cancels that timer, removes the
 * KeilDemo project while keeping its files, and deletes the temp tree.
 */
package convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConvertKeilProjectIT {

	private File tmp;
	/**
	 * The handle exists before the project does; tearDown deletes the project only if a test
	 * created it.
	 */
	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("KeilDemo");

	/** Lays out the install area as the run command does: the converter stand-in and the chip library. */
	@BeforeClass
	public static void install() throws Exception {
		// stubs is resolved against the working directory, so the tests must run from the folder
		// that contains it.
		Path stubs = Path.of(System.getProperty("user.dir"), "stubs");
		Path install = Path.of(Platform.getInstallLocation().getURL().getPath());
		for (Path from : Files.walk(stubs.resolve("ProLib")).toArray(Path[]::new)) {
			// Relativizing against stubs keeps the leading ProLib, so stubs/ProLib/a/b is copied
			// to <install>/ProLib/a/b; parent folders are created only for regular files.
			Path to = install.resolve(stubs.relativize(from).toString());
			if (Files.isRegularFile(from)) {
				Files.createDirectories(to.getParent());
				Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path exe = install.resolve("ExTool/ConvertProject.exe");
		Files.createDirectories(exe.getParent());
		Files.copy(stubs.resolve("converter/ConvertProject.exe"), exe, StandardCopyOption.REPLACE_EXISTING);
		// setExecutable lets the copied file be started as a process on systems that check the
		// execute bit.
		exe.toFile().setExecutable(true);
	}

	/** Writes a Keil project in dir: group App with USER/main.c, group Lib naming libFiles (only util.c exists). */
	public static File keil(File dir, String... libFiles) throws Exception {
		new File(dir, "USER").mkdirs();
		Files.writeString(new File(dir, "USER/main.c").toPath(), "int main(void) { return 0; }\n");
		// Only main.c and util.c are created; each libFiles name becomes a Lib entry with the path
		// .\USER\<name>, so any other name points at a missing file.
		Files.writeString(new File(dir, "USER/util.c").toPath(), "int util;\n");
		StringBuilder lib = new StringBuilder();
		for (String name : libFiles) {
			lib.append("<File><FileName>" + name + "</FileName><FileType>1</FileType><FilePath>.\\USER\\" + name
					+ "</FilePath></File>");
		}
		File file = new File(dir, "Demo.uvprojx");
		// Device, the two comma-separated defines and the two include paths are what the tests
		// later look for in the converted .cproject and in keil.cfg.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Project><Targets><Target>"
				+ "<TargetName>Demo</TargetName><TargetOption><TargetCommonOption><Device>CH32V103C8T6</Device>"
				+ "</TargetCommonOption><TargetArmAds><Cads><VariousControls><Define>USE_STDPERIPH_DRIVER, DEBUG=1</Define>"
				+ "<IncludePath>.\\USER;.\\</IncludePath></VariousControls></Cads></TargetArmAds></TargetOption><Groups>"
				+ "<Group><GroupName>App</GroupName><Files><File><FileName>main.c</FileName><FileType>1</FileType>"
				+ "<FilePath>.\\USER\\main.c</FilePath></File></Files></Group>"
				+ "<Group><GroupName>Lib</GroupName><Files>" + lib + "</Files></Group></Groups></Target></Targets></Project>\n");
		return file;
	}

	/** Closes every MessageDialog that opens during a test and records its title. */
	private final List<String> titles = new ArrayList<>();
	/**
	 * The closer reschedules itself every 300 ms, so it also catches dialogs opened in nested
	 * event loops during okPressed; tearDown's timerExec with -1 cancels the pending run.
	 */
	private final Runnable closer = new Runnable() {
		@Override
		public void run() {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (shell.getData() instanceof MessageDialog) {
					titles.add(shell.getText());
					shell.close();
				}
			}
			Display.getCurrent().timerExec(300, this);
		}
	};

	@Before
	public void setUp() throws Exception {
		tmp = Files.createTempDirectory("keil").toFile();
		Display.getCurrent().timerExec(300, closer);
	}

	@After
	public void tearDown() throws Exception {
		Display.getCurrent().timerExec(-1, closer);
		if (project.exists()) {
			project.delete(false, true, null);
		}
		Files.walk(tmp.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	private ConvertKeilProjectDialog openDialog(File keil, String name) {
		ConvertKeilProjectDialog dialog = new ConvertKeilProjectDialog(null);
		// setBlockOnOpen(false) makes open return at once and leaves the dialog on screen, so the
		// test can fill its fields and call okPressed itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.textKeilFile.setText(keil.getPath());
		dialog.textName.setText(name);
		dialog.textLocation.setText(tmp.getPath());
		return dialog;
	}

	@Test
	public void dialogConvertsTheKeilProjectAndImportsIt() throws Exception {
		ConvertKeilProjectDialog dialog = openDialog(keil(tmp, "util.c"), "KeilDemo");
		// Setting the file path must already have filled the type combo with the series derived
		// from the file's Device.
		assertEquals("CH32V103", dialog.comboType.getText());
		dialog.btnAutoImport.setSelection(true);
		dialog.okPressed();
		assertEquals(List.of(), titles);
		assertTrue(ConvertProjectImp.RESULT);
		// A null shell shows that okPressed closed and disposed the dialog.
		assertNull(dialog.getShell());
		File folder = new File(tmp, "KeilDemo");
		assertTrue(project.isOpen());
		assertEquals(folder, project.getLocation().toFile());
		// main.c was listed in group App, so its copy lands under App/ with the same content; each
		// group becomes a folder of the converted project.
		assertEquals("int main(void) { return 0; }\n", Files.readString(folder.toPath().resolve("App/main.c")));
		assertTrue(project.getFile("Lib/util.c").exists());
		assertTrue(project.getFile("Startup/startup_ch32v10x.S").exists());
		assertTrue(project.getFile("Ld/Link.ld").exists());
		String cproject = Files.readString(folder.toPath().resolve(".cproject"));
		assertTrue(cproject, cproject.contains("value=\"DEBUG=1\"") && cproject.contains("value=\"USE_STDPERIPH_DRIVER\""));
		// Include paths are stored as absolute paths quoted with &quot;, so .\USER becomes
		// <tmp>/USER.
		assertTrue(cproject, cproject.contains("&quot;" + new File(tmp, "USER") + "&quot;"));
		// XmlParseUtilIT shows that parseXml writes keil.cfg into the project folder, so its
		// absence here shows that the conversion removes it afterwards.
		assertFalse(new File(folder, "keil.cfg").exists());
	}

	@Test
	public void dialogRefusesBadInputAndReportsErrors() throws Exception {
		// The refusals come in order: first 'Bad=Name' gives ConvertKeilProjectDialog_19, then
		// with a valid name the missing none.uvprojx gives _32, and the dialog stays open
		// throughout.
		ConvertKeilProjectDialog dialog = openDialog(new File(tmp, "none.uvprojx"), "Bad=Name");
		try {
			dialog.okPressed();
			assertEquals(List.of(Messages.ConvertKeilProjectDialog_19), titles);
			dialog.textName.setText("KeilDemo");
			dialog.okPressed();
			assertEquals(List.of(Messages.ConvertKeilProjectDialog_19, Messages.ConvertKeilProjectDialog_32), titles);
			assertNotNull(dialog.getShell());
		} finally {
			// The dialog is still open after the refusals, so finally closes it even when an
			// assertion fails.
			dialog.close();
		}
		assertFalse(new File(tmp, "KeilDemo").exists());
	}

	@Test
	public void missingSourceAsksForTheLog() throws Exception {
		// Called without the dialog; with the fifth argument false, no workspace project appears,
		// as the last assertion checks, yet the folder and its .project are still written.
		ConvertProjectImp.ConvertKeilProject("CH32V103", keil(tmp, "util.c", "gone.c").getPath(), "KeilDemo",
				tmp.getPath(), false, false);
		assertTrue(ConvertProjectImp.RESULT);
		assertTrue(ConvertProjectImp.SHOWLOG);
		assertEquals(List.of(), titles);
		// A source that is listed but absent does not fail the conversion; it sets SHOWLOG and is
		// logged by its group path, Lib/gone.c.
		assertTrue(Files.readString(Path.of(ConvertProjectImp.logFilePath)).contains("Missing source file: Lib/gone.c"));
		assertTrue(new File(tmp, "KeilDemo/.project").isFile());
		assertFalse(project.exists());
	}

	@Test
	public void missingKeilFileExistingDestinationOrLibraryAreErrors() throws Exception {
		File keil = keil(tmp, "util.c");
		new File(tmp, "Exists").mkdir();
		// Each row holds a type, a file, a project name and the text the exception message must
		// end with: a missing file, a destination folder that already exists, and the unknown type
		// NOCHIP.
		String[][] cases = { { "CH32V103", tmp + "/none.uvprojx", "KeilDemo", Messages.ConvertProjectImp_25 },
				{ "CH32V103", keil.getPath(), "Exists", Messages.ConvertProjectImp_27 },
				{ "NOCHIP", keil.getPath(), "KeilDemo", Messages.ConvertProjectImp_31 } };
		for (String[] c : cases) {
			try {
				ConvertProjectImp.ConvertKeilProject(c[0], c[1], c[2], tmp.getPath(), true, false);
				fail(c[3]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith(c[3]));
			}
		}
		// None of the three failures may leave a KeilDemo folder behind.
		assertFalse(new File(tmp, "KeilDemo").exists());
	}
}
