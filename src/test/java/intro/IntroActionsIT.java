/*
 * Tests the welcome-page intro actions. Each action runs on the UI thread, and the dialogs it
 * opens are answered from display timers, which keep firing inside the dialog's own event loop
 * while run() blocks. The checks cover the version intro's image paging and closing, the help
 * action's message when its PDF is absent, and the links in introContent.xml. Those links must
 * name exactly a fixed set of classes, each implementing IIntroAction.
 */
package intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.wb.swt.ResourceManager;
import org.junit.Test;

public class IntroActionsIT {

	/** Runs act on the shell titled title once it shows (the caller's dialog blocks meanwhile). */
	static void whenShellOpens(String title, Consumer<Shell> act) {
		// Checks every 200 ms, up to 51 times (about 10 s), for a visible shell whose title
		// matches exactly. It acts on the first match once and then stops rescheduling.
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			int tries;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						act.accept(shell);
						return;
					}
				}
				if (tries++ < 50)
					display.timerExec(200, this);
			}
		});
	}

	/**
	 * Depth-first, the root included, so lookups can search the whole shell.
	 */
	static void collect(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, all);
	}

	@Test
	public void versionIntroNextSwapsTheImageAndLeaveCloses() {
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IIntroSite site = (IIntroSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IIntroSite.class }, (p, m, a) -> m.getName().equals("getShell") ? window : null);
		List<Object> seen = new ArrayList<>();
		whenShellOpens("Version Intro", shell -> {
			List<Control> all = new ArrayList<>();
			collect(shell, all);
			// The image pane is taken to be the first control in tree order that has a background
			// image.
			Composite pane = (Composite) all.stream().filter(c -> c.getBackgroundImage() != null).findFirst().get();
			seen.add(pane.getBackgroundImage());
			press(all, "Next");
			seen.add(pane.getBackgroundImage());
			// The disposed state is recorded before and after Leave, so the expected values are
			// false and then true.
			seen.add(shell.isDisposed());
			press(all, "Leave");
			seen.add(shell.isDisposed());
		});
		new VersionIntroAction().run(site, new Properties());
		// Four entries show that the timer callback ran to its end before run() returned.
		assertEquals(4, seen.size());
		assertSame(ResourceManager.getPluginImage("com.mounriver.project", "icon/1.png"), seen.get(0));
		assertSame(ResourceManager.getPluginImage("com.mounriver.project", "icon/2.png"), seen.get(1));
		assertNotSame(seen.get(0), seen.get(1));
		assertEquals(List.of(false, true), seen.subList(2, 4));
	}

	/**
	 * Sends a Selection event to the first button with that text; get() throws if there is none.
	 */
	static void press(List<Control> all, String text) {
		all.stream().filter(c -> c instanceof Button && text.equals(((Button) c).getText())).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void helpWithoutItsPdfTellsTheUser() {
		List<String> seen = new ArrayList<>();
		whenShellOpens(Messages.OpenHelpPDFIntroAction_6, shell -> {
			List<Control> all = new ArrayList<>();
			collect(shell, all);
			all.stream().filter(c -> c instanceof Label).forEach(c -> seen.add(((Label) c).getText()));
			shell.close();
		});
		// Run with a null site. The test expects the PDF to be missing, so the dialog titled
		// OpenHelpPDFIntroAction_6 must contain the OpenHelpPDFIntroAction_7 text.
		new OpenHelpPDFAction().run(null, new Properties());
		assertTrue(seen.toString(), seen.contains(Messages.OpenHelpPDFIntroAction_7));
	}

	@Test
	public void welcomePageLinksEveryIntroAction() throws Exception {
		String content;
		try (InputStream in = Platform.getBundle("com.mounriver.project").getEntry("intro/introContent.xml").openStream()) {
			content = new String(in.readAllBytes());
		}
		Set<String> linked = new TreeSet<>();
		// "&amp;" matches the ampersand as it is escaped in XML. The class group takes dotted word
		// characters, and Class.forName throws if a linked class does not exist.
		Matcher m = Pattern.compile("runAction\\?pluginId=com\\.mounriver\\.project&amp;class=([\\w.]+)").matcher(content);
		while (m.find()) {
			linked.add(m.group(1));
			assertTrue(IIntroAction.class.isAssignableFrom(Class.forName(m.group(1))));
		}
		assertEquals(new TreeSet<>(Set.of("intro.ImportKeilProjectAction", "intro.ImportProjectAction",
				"intro.NewMounRiverProjectAction", "intro.OpenHelpPDFAction", "intro.TemplateManageAction",
				"intro.VersionIntroAction")), linked);
	}
}
