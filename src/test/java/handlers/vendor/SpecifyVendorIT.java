/*
 * Tests the Project Explorer toolbar item "project.vendor". Its tooltip and image follow the
 * Vendor line of the selected project's .template file. Running the radio command
 * "commands.vendor.item" with a vendor parameter rewrites that line, swaps the image and sets the
 * command's radio state. When nothing is selected, the item shows "Others". The project "vendorIT"
 * is created per test and removed in tearDown.
 */
package handlers.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.CreateLaunchConfigurationAction;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;

public class SpecifyVendorIT {

	private IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("vendorIT");

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
	}

	/**
	 * Pumps events and sleeps 20 ms up to 250 times (about 5 s) until done holds. On timeout it
	 * returns quietly, so the assertion that follows reports the failure.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		Display display = Display.getCurrent();
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void toolbarItemShowsAndRewritesTheSelectedProjectsVendor() throws Exception {
		project.create(null);
		project.open(null);
		Path template = project.getLocation().append(".template").toFile().toPath();
		// Written straight to disk in the project folder; the test later reads the same path back
		// to see the handler's rewrite.
		Files.writeString(template, "Series=CH32V103\nVendor=WCH\n");
		CommonNavigator view = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer");
		// The widget behind the contribution item is needed because the tooltip and image are read
		// from the ToolItem itself.
		ToolItem item = (ToolItem) ((HandledContributionItem) view.getViewSite().getActionBars().getToolBarManager()
				.find("project.vendor")).getWidget();

		view.selectReveal(new StructuredSelection(project));
		// The tooltip is updated asynchronously after the selection changes, so the test waits
		// until it ends with the .template's vendor.
		waitFor(() -> item.getToolTipText().endsWith("WCH"));
		assertEquals(Messages.SpecifyVendorHandler_0 + "WCH", item.getToolTipText());
		assertSame(CreateLaunchConfigurationAction.IMG_WCH, item.getImage());

		// the drop-down's GD item, run as the menu runs it
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Runs the command exactly as the drop-down menu does, with the radio parameter naming the
		// new vendor. Only the Vendor line may change; Series must stay as written.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
				commands.getCommand("commands.vendor.item"), Map.of(RadioState.PARAMETER_ID, "GD")), null);
		assertEquals("Series=CH32V103\nVendor=GD\n", Files.readString(template));
		assertSame(CreateLaunchConfigurationAction.IMG_GD, item.getImage());
		assertEquals("GD", commands.getCommand("commands.vendor.item").getState(RadioState.STATE_ID).getValue());

		view.getCommonViewer().setSelection(StructuredSelection.EMPTY);
		// Without a selected project, the item falls back to "Others".
		waitFor(() -> item.getToolTipText().endsWith("Others"));
		assertEquals(Messages.SpecifyVendorHandler_0 + "Others", item.getToolTipText());
		assertSame(CreateLaunchConfigurationAction.IMG_OTHERS, item.getImage());
	}
}
