/*
 * Shows the vendor of the selected project on the Project Explorer toolbar. The vendor is read
 * from the project's .template file. Whenever the workbench asks whether the command is enabled,
 * isEnabled resolves the selected project, reads its vendor, and sets the icon and tooltip of the
 * toolbar item "project.vendor". execute does nothing, so the display is the only visible effect.
 * The project field is shared state: isEnabled writes it before calling getPrjVendor, which reads
 * it.
 */
package handlers.vendor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;

public class SpecifyVendorHandler extends AbstractHandler{

	/**
	 * This field is set on every isEnabled call and read by getPrjVendor. It is null when nothing
	 * usable is selected.
	 */
	protected IProject project;		

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {		
		return null;
	}
	
	/**
	 * The enablement check is used to refresh the toolbar as a side effect. The result is always
	 * super.isEnabled(), whatever vendor is found.
	 */
	@Override
	public boolean isEnabled(){
		 
		// handle the manufacture display,default Others
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ProjectExplorer projectExplorer = (ProjectExplorer)window.getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer");
		ToolBarManager toolBarMgrProjectExplorer = (ToolBarManager)projectExplorer.getViewSite().getActionBars().getToolBarManager();		
		// The toolbar item is found by its contribution id, and its SWT widget is the thing that
		// gets the image and tooltip.
		HandledContributionItem handledContributionItem = (HandledContributionItem)toolBarMgrProjectExplorer.find("project.vendor");	
		ToolItem itemVendor = (ToolItem)handledContributionItem.getWidget();		
			
		// Others is the default, used when no project is selected, the template file is missing,
		// or no vendor is set.
		Image imgVendor = CreateLaunchConfigurationAction.IMG_OTHERS;		
		String menuText = "Others";
			
		//获取当前选中的工程
		project = this.getSelectionProject();
		
		if(project == null){
			itemVendor.setImage(imgVendor);
			itemVendor.setToolTipText(Messages.SpecifyVendorHandler_0+ menuText);		
			return super.isEnabled();
		}	
			
		//从当前工程的模板文件读取厂商
		String vendor = getPrjVendor();				
		if(vendor == null){
			//模板文件不存在或未指定厂商
			itemVendor.setImage(imgVendor);
			itemVendor.setToolTipText(Messages.SpecifyVendorHandler_0+menuText);		
			return super.isEnabled();
		}else{
			menuText = vendor;
			// Only WCH and GD have their own icons. Any other vendor text keeps IMG_OTHERS but
			// still appears in the tooltip.
			if(menuText.equals("WCH")){
				imgVendor = CreateLaunchConfigurationAction.IMG_WCH;
			}else if(menuText.equals("GD")){
				imgVendor = CreateLaunchConfigurationAction.IMG_GD;
			}
		}
		
		itemVendor.setImage(imgVendor);
		itemVendor.setToolTipText(Messages.SpecifyVendorHandler_0+menuText);
		return super.isEnabled();
	}
	
	/**
	 * Reads the project's .template file line by line. Every line starting with "Vendor="
	 * overwrites the result, so the last one wins. For example, "Vendor=GD" gives GD, while
	 * "Vendor=ST" or an empty "Vendor=" gives Others. The method returns null if the file is
	 * missing or has no such line. If reading fails, it prints the error and keeps whatever was
	 * read before the failure.
	 */
	private String getPrjVendor() {
		String vendor = null;
		String templatePath = project.getLocation().toOSString();
		templatePath = templatePath+ File.separator +".template";
		File fileTemp = new File(templatePath);			
		   
		if(fileTemp.exists()){				
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileTemp));				
				String line = null;
				while ((line = br.readLine()) != null) {					
				  if(line.startsWith("Vendor=")){
					  vendor = line.substring("Vendor=".length());
					  if(!(vendor.equals("WCH") || vendor.equals("GD"))){
						  vendor = "Others";
					  }
				  }
				}				
			} catch (Exception e) {					
				e.printStackTrace();
			}finally{
				// The reader is closed in finally so the file is released even after a read error.
				if(br!=null){
					try {
						br.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				}
			}						
		  }
		
		return vendor;		
	}

	/**
	 * Maps the first element of the Project Explorer tree selection to its project, depending on
	 * the element's type. This covers workspace resources, C model elements, editors, and
	 * include-reference nodes. It returns null when there is no active window, no view, no content
	 * service, a selection that is not a tree selection, or an element of any other type.
	 */
	protected IProject getSelectionProject()
	{		  		
		IProject iPrj=null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null){
			IViewPart viewPart =window.getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer");
			if(viewPart!=null){
				// The navigator content service is obtained through the adapter framework because
				// the view part does not expose its viewer directly.
				NavigatorContentService contentService=(NavigatorContentService)Adapters.adapt(viewPart, INavigatorContentService.class);

				if(contentService!=null){
					ISelection  selection=((CommonViewer)contentService.getViewer()).getSelection();
					if(selection instanceof TreeSelection)
					{
						TreeSelection  treeSelection =(TreeSelection)selection;

						// Only the first selected element counts, so with several items selected,
						// the first one decides the project.
						Object element = treeSelection.getFirstElement();
						if ( element instanceof IResource ){
							iPrj = ((IResource)element).getProject();
						}else if(element instanceof ICElement){
							ICProject cPrj = ((ICElement)element).getCProject();
							iPrj = cPrj.getProject();
						}else if(element instanceof IEditorPart){
							IFile file = ((IEditorPart)element).getEditorInput().getAdapter(IFile.class);
							iPrj = file.getProject();
						}else if(element instanceof IncludeRefContainer){
							ICProject cProject = ((IncludeRefContainer)element).getAdapter(ICProject.class);
							iPrj = cProject.getProject();
						}else if(element instanceof IncludeReferenceProxy){
							ICProject cProject = ((IncludeReferenceProxy)element).getIncludeRefContainer().getAdapter(ICProject.class);
							iPrj = cProject.getProject();
						}
					}
				}
			}
		}
		return iPrj;
	}
}
