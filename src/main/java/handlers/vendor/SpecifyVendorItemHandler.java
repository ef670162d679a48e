/*
 * Keeps a project's vendor choice in sync between a radio-style command, a toolbar button in the
 * Project Explorer and a "Vendor=" line in the project's .template file. isEnabled finds the
 * project selected in the Project Explorer, stores it in the project field and loads the vendor
 * from .template into the radio state, falling back to "Others". execute then applies a newly
 * picked vendor: it updates the radio state, the toolbar icon and the tooltip. It writes the value
 * back to .template only when isEnabled last found a project.
 */
package handlers.vendor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.internal.ui.launchConfigurations.CreateLaunchConfigurationAction;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

public class SpecifyVendorItemHandler extends AbstractHandler {

	/**
	 * Project selected in the Project Explorer. It is refreshed on every isEnabled call, read by
	 * execute and writeTemp, and null when nothing usable is selected.
	 */
	protected IProject project;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Picking the vendor that is already the radio state leaves the icon and the file
		// untouched.
		if (HandlerUtil.matchesRadioState(event))
			return null;
		String vendor = event.getParameter(RadioState.PARAMETER_ID);
		HandlerUtil.updateRadioState(event.getCommand(), vendor);
		// The toolbar is updated even without a project, so the icon follows the radio state; only
		// the file write needs a project.
		updateControl(vendor);
		if (project == null)
			return null;
		writeTemp(vendor);
		return null;
	}

	@Override
	public boolean isEnabled() {
		try {
			// Default shown when no project is selected or its .template has no Vendor line.
			String prjVendor = "Others";
			ICommandService commandService = PlatformUI
					.getWorkbench().getService(ICommandService.class);
			// Side effect: this refresh is what gives execute its target project.
			project = getSelectionProject();
			if (project == null) {
				HandlerUtil.updateRadioState(
						commandService.getCommand("commands.vendor.item"),
						prjVendor);
				return super.isEnabled();
			}
			String vendorValue = getPrjVendor();
			if (vendorValue != null)
				prjVendor = vendorValue;
			HandlerUtil
					.updateRadioState(
							commandService.getCommand("commands.vendor.item"),
							prjVendor);
		} catch (ExecutionException e) {
			// updateRadioState declares ExecutionException; it is only logged, so enablement still
			// falls through to the superclass result.
			e.printStackTrace();
		}
		// The handler's enablement is whatever AbstractHandler reports; the selection only steers
		// the radio state.
		return super.isEnabled();
	}

	/**
	 * 获取当前选中项目的厂商信息
	 * 
	 * @return 厂商
	 */
	private String getPrjVendor() {
		// Stays null when .template is missing or has no Vendor line, which isEnabled turns into
		// "Others".
		String result = null;
		// Path is the project location plus .template, the same file writeTemp rewrites.
		String templatePath = project.getLocation().toOSString() + File.separator
				+ ".template";
		File fileTemp = new File(templatePath);
		// template文件中是否有vendor信息，无-》默认为Others
		if (fileTemp.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileTemp));
				String line = null;
				// 读取.template中的厂商信息
				while ((line = br.readLine()) != null) {
					// Every Vendor line is examined, so if several exist the last one wins.
					if (line.startsWith("Vendor=")) {
						result = line.substring("Vendor=".length());
						// Any value outside the two recognized names is normalized, so
						// "Vendor=Foo" yields "Others", and so does an empty value after
						// "Vendor=".
						if (!result.equals("WCH") && !result.equals("GD"))
							result = "Others";
					}
				}
			} catch (Exception e) {
				// Read failures are only logged, and whatever was parsed before the failure is
				// returned.
				e.printStackTrace();
			} finally {
				if (br != null)
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return result;
	}

	/**
	 * 修改菜单按钮
	 */
	protected void updateControl(String vendor) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Looks up the Project Explorer view on the active page, then its toolbar item with id
		// project.vendor, whose SWT ToolItem carries the vendor icon.
		ProjectExplorer projectExplorer = (ProjectExplorer) window
				.getActivePage().findView(
						"org.eclipse.ui.navigator.ProjectExplorer");
		ToolBarManager toolBarManager = (ToolBarManager) projectExplorer
				.getViewSite().getActionBars().getToolBarManager();
		HandledContributionItem handledContributionItem = (HandledContributionItem) toolBarManager
				.find("project.vendor");
		ToolItem toolItem = (ToolItem) handledContributionItem.getWidget();
		// Unknown vendors share the "Others" icon, but the tooltip still shows the vendor string
		// as given.
		if (vendor.equals("WCH"))
			toolItem.setImage(CreateLaunchConfigurationAction.IMG_WCH);
		else if (vendor.equals("GD"))
			toolItem.setImage(CreateLaunchConfigurationAction.IMG_GD);
		else
			toolItem.setImage(CreateLaunchConfigurationAction.IMG_OTHERS);
		toolItem.setToolTipText(Messages.SpecifyVendorHandler_0 + vendor);
	}

	/**
	 * 修改.template文件
	 */
	protected void writeTemp(String vendor) {
		if (project != null) {
			String templatePath = project.getLocation().toOSString() + File.separator
					+ ".template";
			File fileTemp = new File(templatePath);
			BufferedReader br = null;
			FileWriter fileWriter = null;
			try {
				// 首先从.template文件中读取已有内容 
				if (fileTemp.exists()) {
					br = new BufferedReader(new FileReader(fileTemp));
					// Lines other than Vendor lines are kept in order and each is re-ended with
					// \n. All old Vendor lines are dropped, so exactly one is left after the
					// rewrite, at the end of the file.
					StringBuffer stringBuffer = new StringBuffer();
					String line = null;
					while ((line = br.readLine()) != null) {
						if (!line.startsWith("Vendor="))
							stringBuffer.append(line + "\n");
					}
					// The whole file is read into the buffer before this FileWriter truncates it;
					// opening the writer earlier would empty the file before it was read.
					fileWriter = new FileWriter(fileTemp);
					fileWriter.write(stringBuffer.toString());
					fileWriter.write("Vendor=" + vendor + "\n");
					fileWriter.flush();
				} else {
					// A missing file is created holding only the vendor line.
					fileTemp.createNewFile();
					fileWriter = new FileWriter(fileTemp);
					fileWriter.write("Vendor=" + vendor + "\n");
					fileWriter.flush();
				}
			} catch (Exception e) {
				// I/O errors are only logged; by this point execute has already changed the radio
				// state and icon.
				e.printStackTrace();
			} finally {
				if (br != null)
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fileWriter != null)
					try {
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * 获取当前项目
	 */
	protected IProject getSelectionProject() {
		// Returns the project of the first selected element in the Project Explorer tree. It
		// returns null when there is no window, view, content service or tree selection, or when
		// the element is none of the handled kinds.
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window != null) {
			IViewPart part = window.getActivePage().findView(
					"org.eclipse.ui.navigator.ProjectExplorer");
			if (part != null) {
				NavigatorContentService contentService = (NavigatorContentService) Adapters
						.adapt(part, INavigatorContentService.class);
				if (contentService != null) {
					CommonViewer viewer = (CommonViewer) contentService
							.getViewer();
					Object selection = viewer.getSelection();
					if (selection instanceof TreeSelection) {
						TreeSelection treeSelection = (TreeSelection) selection;
						Object obj = treeSelection.getFirstElement();
						// Plain resources, C model elements, editors, include containers and
						// include references each map to their owning project; the include nodes
						// reach it through their ICProject adapter.
						if (obj instanceof IResource) {
							return ((IResource) obj).getProject();
						} else if (obj instanceof ICElement) {
							ICProject cProject = ((ICElement) obj)
									.getCProject();
							return cProject.getProject();
						} else if (obj instanceof IEditorPart) {
							IFile file = ((IEditorPart) obj)
									.getEditorInput().getAdapter(IFile.class);
							return file.getProject();
						} else if (obj instanceof IncludeRefContainer) {
							IncludeRefContainer includeRefContainer = (IncludeRefContainer) obj;

							ICProject cProject = includeRefContainer
									.getAdapter(ICProject.class);
							return cProject.getProject();
						} else if (obj instanceof IncludeReferenceProxy) {
							IncludeReferenceProxy includeReferenceProxy = (IncludeReferenceProxy) obj;
							ICProject cProject = includeReferenceProxy
									.getIncludeRefContainer().getAdapter(
											ICProject.class);
							return cProject.getProject();
						}
					}
				}
			}
		}
		return null;
	}
}
