/*
 * Integration tests that run this plugin's commands through the workbench handler service on the
 * UI thread and check what each command does. The sample command's path comes from the Project
 * Explorer selection. The workspace console either runs Console.bat from the install folder or
 * starts an xterm child process. Opening a resource must show no new shell. Every command the
 * plugin contributes must have a handler, and every menu item must point at one of those commands.
 * Tests that need a project use "handlersIT", and tearDown removes it after each test.
 */
package handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class HandlersIT {

	private final IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("handlersIT");

	@After
	public void tearDown() throws Exception {
		// The first flag also deletes the content on disk and the second forces past out-of-sync
		// resources, so no folder is left for the next test's create.
		project.delete(true, true, null);
	}

	/**
	 * Drains the UI event queue and then sleeps 20 ms, repeated times; spin(10) therefore waits at
	 * least 200 ms. It must run on the UI thread, because Display.getCurrent() is null anywhere
	 * else.
	 */
	static void spin(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			while (Display.getCurrent().readAndDispatch()) {
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void sampleCommandResolvesTheSelectedFilesPath() throws Exception {
		project.create(null);
		project.open(null);
		IFile file = project.getFile("main.c");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		CommonNavigator view = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer");
		view.selectReveal(new StructuredSelection(file));
		// Lets the selection change reach the workbench's evaluation context before the command
		// runs, so the handler sees main.c as selected.
		spin(10);
		handlers.executeCommand("commands.sample", null);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// The event is built from the handler service's current state, so getSelectedResourcePath
		// must return the absolute OS path of the selected file.
		assertEquals(file.getLocation().toOSString(), Utils.getSelectedResourcePath(
				handlers.createExecutionEvent(commands.getCommand("commands.sample"), null)));

		view.getCommonViewer().setSelection(StructuredSelection.EMPTY);
		spin(10);
		handlers.executeCommand("commands.sample", null);
		// With the selection cleared, the same lookup is expected to give null rather than a path.
		assertNull(Utils.getSelectedResourcePath(handlers.createExecutionEvent(commands.getCommand("commands.sample"), null)));
	}

	@Test
	public void workspaceConsoleStartsAnXterm() throws Exception {
		// The test is skipped unless an executable xterm is on PATH, and unless the install folder
		// has no Console.bat, because that file takes the other branch tested below.
		Assume.assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator))
				.anyMatch(dir -> new File(dir, "xterm").canExecute()));
		Assume.assumeFalse(new File(Platform.getInstallLocation().getURL().getFile(), "Console.bat").exists());
		handlers.executeCommand("commands.workspaceConsole", null);
		List<ProcessHandle> xterms = new ArrayList<>();
		// Polls up to 50 times, 100 ms apart (about 5 s), for a descendant process whose command
		// ends in xterm.
		for (int i = 0; i < 50 && xterms.isEmpty(); i++) {
			xterms = ProcessHandle.current().descendants()
					.filter(p -> p.info().command().orElse("").endsWith("xterm")).collect(Collectors.toList());
			Thread.sleep(100);
		}
		// The processes are destroyed before the assertion, so a found terminal does not outlive
		// the test.
		xterms.forEach(ProcessHandle::destroy);
		assertFalse(xterms.isEmpty());
	}

	@Test
	public void workspaceConsoleRunsConsoleBatOfTheInstallFolder() throws Exception {
		File bat = new File(Platform.getInstallLocation().getURL().getFile(), "Console.bat");
		File seen = new File(System.getProperty("java.io.tmpdir"), "consoleIT.txt");
		seen.delete();
		// Writes a shell script under the name Console.bat. It writes its first argument to a .tmp
		// file and then renames it, so the exists() poll only ever sees a finished file.
		Files.writeString(bat.toPath(), "#!/bin/sh\necho \"$1\" > " + seen + ".tmp && mv " + seen + ".tmp " + seen + "\n");
		bat.setExecutable(true);
		try {
			handlers.executeCommand("commands.workspaceConsole", null);
			for (int i = 0; i < 50 && !seen.exists(); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Removed in finally so a failed run does not make the xterm test skip later.
			bat.delete();
		}
		// The script's argument must be the workspace root location; echo adds the trailing
		// newline.
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + "\n",
				Files.readString(seen.toPath()));
		seen.delete();
	}

	@Test
	public void openResourceDoesNothing() throws Exception {
		Set<Shell> before = Set.of(Display.getCurrent().getShells());
		List<String> opened = new ArrayList<>();
		// Runs 500 ms later inside spin(30) or inside a modal dialog's own loop. It records and
		// closes any visible shell that was not open before, so an empty list means the command
		// opened nothing.
		Display.getCurrent().timerExec(500, () -> {
			for (Shell shell : Display.getCurrent().getShells())
				if (!before.contains(shell) && shell.isVisible()) {
					opened.add(shell.getText());
					shell.close();
				}
		});
		handlers.executeCommand("org.eclipse.ui.navigate.openResource", null);
		spin(30);
		assertEquals(List.of(), opened);
	}

	@Test
	public void everyCommandOfThePluginHasItsHandler() throws Exception {
		Set<String> ids = new HashSet<>();
		// Collects the ids of commands contributed by the plugin's own bundle and instantiates
		// each defaultHandler. There must be 5 distinct ids.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.commands"))
			if (e.getName().equals("command") && e.getContributor().getName().equals("com.mounriver.project")) {
				ids.add(e.getAttribute("id"));
				assertTrue(e.createExecutableExtension("defaultHandler") instanceof IHandler);
			}
		assertEquals(5, ids.size());
		List<IConfigurationElement> items = new ArrayList<>();
		// Command references may be nested at any depth in menu contributions, so collect walks
		// the tree; 7 are expected, and a failure message names the offending commandId.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.menus"))
			if (e.getContributor().getName().equals("com.mounriver.project"))
				collect(e, items);
		assertEquals(7, items.size());
		for (IConfigurationElement item : items)
			assertTrue(item.getAttribute("commandId"), ids.contains(item.getAttribute("commandId")));
	}

	/**
	 * Depth-first walk that adds every element named "command", including e itself.
	 */
	static void collect(IConfigurationElement e, List<IConfigurationElement> items) {
		if (e.getName().equals("command"))
			items.add(e);
		for (IConfigurationElement child : e.getChildren())
			collect(child, items);
	}
}
