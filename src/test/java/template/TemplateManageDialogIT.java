/*
 * Tests TemplateManageDialog, which files template zips under the install folder's template/wizard
 * tree by Vendor, Toolchain and Series. The file also holds the dialog helpers other tests reuse:
 * Step and answer queue replies to modal dialogs, and find, texts and click locate and press
 * widgets. The single test opens the manager without blocking. It then goes through imports
 * (reordered keys, a missing Series, no .template), the details view, copy, delete and the filter.
 * tearDown removes the test vendor folders and the temp folder.
 */
package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

import convertProjectUtil.XmlMofidyUtil;
import wizard.FileTool;

public class TemplateManageDialogIT {

	/**
	 * The real wizard folder of the install; the tests write into it and must clean up their
	 * vendors.
	 */
	static final File WIZARD = new File(Platform.getInstallLocation().getURL().getFile(), "template/wizard");

	private final File tmp = new File(System.getProperty("java.io.tmpdir"), "tmplIT");

	@After
	public void tearDown() {
		for (String vendor : new String[] { "ItVenA", "ItVenB", "ItVenC" }) {
			FileTool.deleteFolder(new File(WIZARD, vendor).getPath());
		}
		FileTool.deleteFolder(tmp.getPath());
	}

	/** A dialog the code opens: wait for a shell of that dialog class, fill it, press the button. */
	record Step(Class<?> dialog, String button, Consumer<Shell> fill) {
		/**
		 * For a dialog that only needs its button pressed.
		 */
		Step(Class<?> dialog, String button) {
			this(dialog, button, s -> {
			});
		}
	}

	/** Answers the modal dialogs in order from a timer, which runs inside their event loops. */
	static void answer(Step... steps) {
		// The steps are used in order; tries is an array so the anonymous Runnable can update it.
		LinkedList<Step> queue = new LinkedList<>(Arrays.asList(steps));
		Display display = Display.getCurrent();
		int[] tries = { 0 };
		// Every 50 ms the head step looks for a visible shell whose data, the JFace window, is an
		// instance of the step's dialog class.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Step step = queue.peek();
				if (step == null) {
					return;
				}
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && step.dialog().isInstance(shell.getData())) {
						queue.poll();
						// The next check is scheduled before clicking, because the click may open
						// the next dialog, and that dialog blocks in its own loop until the timer
						// answers it.
						display.timerExec(50, this);
						step.fill().accept(shell);
						click(shell, step.button());
						return;
					}
				}
				// The tries counter is shared by all the steps and never reset, so the whole
				// sequence has about 200 × 50 ms = 10 s.
				if (++tries[0] < 200) {
					display.timerExec(50, this);
				} else { // the dialog never came: close what is open, so the test fails instead of hanging
					// On timeout every open dialog except the manager is closed, so the blocked
					// call returns.
					Arrays.stream(display.getShells()).map(Shell::getData)
							.filter(d -> d instanceof Dialog && !(d instanceof TemplateManageDialog))
							.forEach(d -> ((Dialog) d).close());
				}
			}
		});
	}

	/**
	 * Recursive search in child order that does not include parent itself.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	static List<Text> texts(Shell shell, int style) {
		// A field is kept only if it has every requested style bit. SWT.BORDER alone therefore
		// also returns read-only fields, while SWT.BORDER | SWT.READ_ONLY returns only the
		// read-only detail fields.
		return find(shell, Text.class).stream().filter(t -> (t.getStyle() & style) == style).toList();
	}

	/**
	 * Always writes src/main.c, and adds a .template entry only when template is not null.
	 */
	static File zip(File file, String template) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("src/main.c"));
			out.write("int main(){}".getBytes());
			if (template != null) {
				out.putNextEntry(new ZipEntry(".template"));
				out.write(template.getBytes());
			}
		}
		return file;
	}

	/**
	 * Sends Selection to the first button with that exact label; get() throws if there is none.
	 */
	static void click(Shell shell, String label) {
		find(shell, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Setting a selection in code does not notify listeners, so the current first selected item is
	 * announced by hand; an empty selection makes [0] throw.
	 */
	private static void selectInTree(Tree tree) {
		Event event = new Event();
		event.item = tree.getSelection()[0];
		tree.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Returns null when no item has that text, which the filter check relies on.
	 */
	private static TreeItem item(TreeItem[] items, String text) {
		return Arrays.stream(items).filter(i -> i.getText().equals(text)).findFirst().orElse(null);
	}

	@Test
	public void importShowCopyDeleteAndFilter() throws Exception {
		// imp_1.zip already sits in the series folder, which is why the copy of imp.zip is later
		// proposed as imp_2.
		zip(new File(WIZARD, "ItVenA/RISC-V/ItS1/imp_1.zip"), "Vendor=ItVenA\n");
		zip(new File(WIZARD, "ItVenB/ARM/ItS2/other.zip"), "Vendor=ItVenB\n");
		File src = zip(new File(tmp, "imp.zip"), "Vendor=ItVenA\nToolchain=RISC-V\nSeries=ItS1\nDescription=one\\ntwo");
		File noTemplate = zip(new File(tmp, "bare.zip"), null);

		TemplateManageDialog dialog = new TemplateManageDialog(Display.getCurrent().getActiveShell());
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Shell shell = dialog.getShell();
			Tree tree = find(shell, Tree.class).get(0);

			// Keys in another order are found; a missing key is reported and nothing is filed.
			File reordered = zip(new File(tmp, "reord.zip"), "Series=ItS1\nToolchain=RISC-V\nVendor=ItVenA\n");
			File noSeries = zip(new File(tmp, "noser.zip"), "Vendor=ItVenB\nToolchain=RISC-V\n");
			List<String> shown = new ArrayList<>();
			// Each click of TemplateManageDialog_9 opens one import dialog. These two clicks use
			// up the four steps: the reordered zip's success message and the
			// TemplateManageDialog_40 message for the missing Series.
			answer(new Step(TemplateImportDialog.class, IDialogConstants.OK_LABEL,
					s -> texts(s, SWT.BORDER).get(0).setText(reordered.getPath())),
					new Step(MessageDialog.class, IDialogConstants.OK_LABEL),
					new Step(TemplateImportDialog.class, IDialogConstants.OK_LABEL,
							s -> texts(s, SWT.BORDER).get(0).setText(noSeries.getPath())),
					new Step(MessageDialog.class, IDialogConstants.OK_LABEL,
							s -> find(s, Label.class).forEach(l -> shown.add(l.getText()))));
			click(shell, Messages.TemplateManageDialog_9);
			assertTrue(new File(WIZARD, "ItVenA/RISC-V/ItS1/reord.zip").exists());
			click(shell, Messages.TemplateManageDialog_9);
			assertFalse(new File(WIZARD, "ItVenB/RISC-V").exists());
			assertTrue(shown.contains(Messages.TemplateManageDialog_40));

			// Import: filed under the .template's Vendor/Toolchain/Series and selected.
			answer(new Step(TemplateImportDialog.class, IDialogConstants.OK_LABEL,
					s -> texts(s, SWT.BORDER).get(0).setText(src.getPath())),
					new Step(MessageDialog.class, IDialogConstants.OK_LABEL));
			click(shell, Messages.TemplateManageDialog_9);
			File imported = new File(WIZARD, "ItVenA/RISC-V/ItS1/imp.zip");
			assertTrue(imported.exists());
			// After the import the new zip is selected, and sending Selection fills the read-only
			// details. Field 1 shows "Series [Toolchain]", and the stored "\n" comes back as a
			// real newline.
			selectInTree(tree);
			List<Text> details = texts(shell, SWT.BORDER | SWT.READ_ONLY);
			assertEquals("ItVenA", details.get(0).getText());
			assertEquals("ItS1 [RISC-V]", details.get(1).getText());
			assertEquals("one\ntwo", details.get(3).getText());

			// A zip without .template is not filed anywhere.
			int before = WIZARD.list().length;
			answer(new Step(TemplateImportDialog.class, IDialogConstants.OK_LABEL,
					s -> texts(s, SWT.BORDER).get(0).setText(noTemplate.getPath())));
			click(shell, Messages.TemplateManageDialog_9);
			assertEquals(before, WIZARD.list().length);

			// Copy: proposes the first free "_N" name, refuses an empty field, rewrites .template.
			String[] proposed = new String[1];
			// The first copy step reads the proposed name from field 3 and blanks field 2 with a
			// space. The second step, matched by the same dialog class, sets the vendor and
			// series, so the copy is filed under ItVenC.
			answer(new Step(TemplateCopyDialog.class, IDialogConstants.OK_LABEL, s -> {
				proposed[0] = texts(s, SWT.BORDER).get(3).getText();
				texts(s, SWT.BORDER).get(2).setText(" ");
			}), new Step(MessageDialog.class, IDialogConstants.OK_LABEL),
					new Step(TemplateCopyDialog.class, IDialogConstants.OK_LABEL, s -> {
				texts(s, SWT.BORDER).get(0).setText("ItVenC");
				texts(s, SWT.BORDER).get(2).setText("ItS1");
			}));
			click(shell, Messages.TemplateManageDialog_10);
			assertEquals("imp_2", proposed[0]);
			File copy = new File(WIZARD, "ItVenC/RISC-V/ItS1/imp_2.zip");
			assertEquals("Vendor=ItVenC\nToolchain=RISC-V\nSeries=ItS1\nDescription=one\\ntwo",
					XmlMofidyUtil.getInstance().getChipContent(copy));
			assertEquals(copy, tree.getSelection()[0].getData());

			// Delete: the zip and its emptied series, toolchain and vendor folders go.
			selectInTree(tree);
			// Deletes the copy selected after the copy. The now-empty series, toolchain and vendor
			// folders of ItVenC must go too, while imported stays.
			answer(new Step(MessageDialog.class, IDialogConstants.YES_LABEL));
			click(shell, Messages.TemplateManageDialog_11);
			assertFalse(new File(WIZARD, "ItVenC").exists());
			assertTrue(imported.exists());

			// Filter: part of a file name, any case; vendors and series without a match are hidden.
			texts(shell, SWT.BORDER).stream().filter(Text::getEditable).findFirst().get().setText("IMP_1");
			TreeItem vendor = item(tree.getItems(), "ItVenA");
			assertEquals(1, vendor.getItemCount());
			assertEquals("ItS1 [RISC-V]", vendor.getItem(0).getText());
			assertEquals(Arrays.asList("imp_1"),
					Arrays.stream(vendor.getItem(0).getItems()).map(TreeItem::getText).toList());
			assertEquals(null, item(tree.getItems(), "ItVenB"));
		} finally {
			// The dialog was opened without blocking, so it must be closed here even when an
			// assertion fails.
			dialog.close();
		}
	}
}
