/*
 * Creates and fills Eclipse workspace projects, either from a zip template or from an existing
 * folder that holds a .project file, and then selects the result in Project Explorer. The zip path
 * creates and opens the project, extracts the whole archive into it through ImportOperation, then
 * edits the .template, .wvproj, .project and .launch files through syncCreateProject before
 * refreshing. The folder path resolves a name clash first, then creates the project, adjusts its
 * descriptor files through syncLoadProject and imports the folder contents. unZipFile and
 * encodeURIComponent are standalone helpers that share no state with the import paths.
 */
package importOperation;

import convertProjectUtil.XmlMofidyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorPlugin;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

public class ImportUtil {

    /**
     * Characters that encodeURIComponent copies unchanged; every other character is
     * percent-encoded from its UTF-8 bytes.
     */
    private static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()"; //$NON-NLS-1$
    /**
     * 创建新的项目，指定项目工程文件（zip）的导入位置
     *
     * @param newProjectName
     * @param newProjectLocation
     *            项目导入路径
     * @param zipTemplatePath
     *            zip模板路径
     * @param monitor
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public static IProject importProjectFromZip(boolean bCreateDir,String vendor,String series,String newProjectName,String newProjectLocation, String zipTemplatePath,
            IProgressMonitor monitor) throws Exception {
    	// The template is checked before anything is created, so a missing zip leaves the
    	// workspace untouched.
    	File file = new  File(zipTemplatePath);
    	if(!file.exists())
    	{
    		throw new Exception(Messages.ImportUtil_5);
    	}
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription newProjectDescription = workspace.newProjectDescription(newProjectName);
        IProject newProject =workspace.getRoot().getProject(newProjectName);
        // A null location leaves the URI null, which Eclipse treats as the default location under
        // the workspace root. With bCreateDir a subfolder named after the project is used, e.g.
        // D:/work and demo give D:/work/demo; otherwise the project sits directly in
        // newProjectLocation.
        URI uri = null;
        if(newProjectLocation != null){
            if(bCreateDir){
            	uri=URIUtil.toURI(newProjectLocation+File.separator+newProjectName);
            }else{
            	uri=URIUtil.toURI(newProjectLocation);
            }
        }
        newProjectDescription.setLocationURI(uri);
        newProject.create(newProjectDescription, null);
        // The monitor advances by 1, 1, 5 (through the sub-monitor), 1 and 1, nine units in all.
        monitor.worked(1);
        newProject.open(null);
        monitor.worked(1);
        // The zip is closed whether or not the import operation succeeds.
        try (ZipFile zipFile =new ZipFile(zipTemplatePath)) {
            // Answering ALL overwrites every existing file in the project without prompting, so
            // template files replace any already present.
            IOverwriteQuery overwriteQuery = new IOverwriteQuery() {
                @Override
                public String queryOverwrite(String file) {
                    return "ALL";//$NON-NLS-1$
                }
            };
            ZipLeveledStructureProvider provider = new ZipLeveledStructureProvider(zipFile);
            ImportOperation operation = new ImportOperation(newProject.getFullPath(), provider.getRoot(),
                    provider, overwriteQuery);
            // Without container structure, entries land at the project root instead of under their
            // source path; getRoot() makes the whole archive the import source.
            operation.setCreateContainerStructure(false);
            operation.run(new SubProgressMonitor(monitor, 5));
        }
        // Runs after extraction because it edits files the template placed in the project folder;
        // the refreshLocal that follows lets the workspace see those edits and the new .wvproj
        // file.
        syncCreateProject(newProject,vendor,series,newProjectName,zipTemplatePath);
        monitor.worked(1);
        newProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        setProjActive(newProject);
        monitor.worked(1);
        return newProject;
    }




    /**
     * Replaces .project with a copy of .projectorigin when that file exists; the old .project is
     * deleted first because Files.copy without options fails if the target already exists.
     */
    private static void copyTemplateProjDesc(IProject project){
        File filePrjDescOrigin = new File(project.getLocation().toOSString()+File.separator+".projectorigin");//$NON-NLS-1$
        File filePrjDesc = new File(project.getLocation().toOSString()+File.separator+".project");//$NON-NLS-1$
        if(filePrjDescOrigin.exists()){
            if(filePrjDesc.exists()){
                filePrjDesc.delete();
            }
            try {
                Files.copy(filePrjDescOrigin.toPath(), filePrjDesc.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void importProjectFromFolder(String newProjectLocation, IProgressMonitor monitor) throws Exception{
        // Null or empty paths are rejected before any file access; backslashes become slashes, so
        // C:\ws\demo is read as C:/ws/demo.
        if(newProjectLocation == null||"".equalsIgnoreCase(newProjectLocation)){
            throw new Exception(Messages.ImportUtil_11);
        }
        String templatePath = newProjectLocation.replace("\\", "/");//$NON-NLS-1$
        //判断是否存在.project文件，不存在给出提示并返回。
        File templateFolder = new File(templatePath);
        if(!templateFolder.exists() || !templateFolder.isDirectory()){
            throw new Exception(Messages.ImportUtil_14);
        }
        // A file named .project in any letter case counts; the folder's own name, not the name
        // inside .project, becomes the workspace project name.
        File[] files = templateFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.equalsIgnoreCase(".project");  //$NON-NLS-1$
            }
        });
        if(files == null || files.length == 0){
            throw new Exception(Messages.ImportUtil_0);
        }
        // A folder without a parent, such as a drive root, is rejected because the location logic
        // below compares parent paths.
        if(templateFolder.getParentFile() == null){
            throw new Exception(Messages.ImportUtil_3);
        }
        String projectName = templateFolder.getName();
        System.out.print("project-->"+projectName+"\r\n");//$NON-NLS-1$
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription newProjectDescription = workspace.newProjectDescription(projectName);
        IProject newProject = workspace.getRoot().getProject(projectName);
        if(newProject.exists()){//存在同名的工程问题
            // Turns the URI into a platform path before comparing, ignoring case, e.g. "/C:/ws/demo"
            // becomes "C:\ws\demo" on Windows. A match means the project is already here, so it
            // is only reopened and selected.
            if(new File(newProject.getLocationURI()).getPath().equalsIgnoreCase(templateFolder.getPath())){
                setProjActive(newProject);
                newProject.open(null);
                return;
            }else{
                // On confirmation the old project is removed from the workspace but its files stay
                // on disk, then the import restarts. Declining changes nothing. The question is
                // asked on the UI thread, since the Keil conversion imports from a worker thread.
                final boolean[] confirmed = new boolean[1];
                Display.getDefault().syncExec(() -> confirmed[0] = MessageDialog.openQuestion(null, Messages.ImportUtil_1,Messages.ImportUtil_2));
                if(confirmed[0]){
                    newProject.delete(IResource.NEVER_DELETE_PROJECT_CONTENT,new NullProgressMonitor());
                    // After the delete exists() is false, so the recursive call goes to the
                    // creation branch.
                    importProjectFromFolder(newProjectLocation,monitor);
                }
            }
        }else{
            // The parent path comes from the folder, so either separator may be used.
            String pLocation = templateFolder.getParent();
            // The workspace root path is converted to platform separators to match getParent().
            // When the folder sits directly in the workspace root, a null URI keeps the default
            // location; otherwise the folder itself becomes the location. The comparison is
            // case-sensitive.
            String wspath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
            wspath =  wspath.replace("/", File.separator);
            if(pLocation.equals(wspath)){
                newProjectDescription.setLocationURI(null);
            }else{
                newProjectDescription.setLocationURI(URIUtil.toURI(newProjectLocation));

            }
            // The project must exist before syncLoadProject, which reads its location, and before
            // the import, which needs it as the target container.
            newProject.create(newProjectDescription, null);
            //需要做为project的同步操作
            syncLoadProject(newProject,projectName);
            IOverwriteQuery overwriteQuery = new IOverwriteQuery() {
                @Override
                public String queryOverwrite(String file) {
                    return "ALL";//$NON-NLS-1$
                }
            };
            // Imports the folder's whole tree into the project root without prompting;
            // setProjActive and open come afterwards, so the selection shows the finished project.
            ImportOperation operation = new ImportOperation(newProject.getFullPath(),
                    templateFolder, FileSystemStructureProvider.INSTANCE, overwriteQuery);
            operation.setCreateContainerStructure(false);
            operation.run(monitor);
            setProjActive(newProject);
            newProject.open(null);
        }

    }



    /**
     * Selects the project in the Project Explorer of the first workbench window and refreshes that
     * viewer. syncExec runs this on the UI thread, and a caller on a worker thread waits until it
     * has finished. Without a window or an open view nothing happens; a missing content service is
     * only logged.
     */
    private static void setProjActive(final IProject newProject) {
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                IWorkbenchWindow[] windows= PlatformUI.getWorkbench().getWorkbenchWindows();
                if(windows.length>0){
                    IWorkbenchWindow window=windows[0];
                    IWorkbenchPage page= window.getActivePage();
                    IViewPart part= page.findView(ProjectExplorer.VIEW_ID);
                    if (part != null) {
                        NavigatorContentService contentService = (NavigatorContentService) Adapters.adapt(part,
                            INavigatorContentService.class);
                        if (contentService != null) {

                            CommonViewer viewer = (CommonViewer) contentService.getViewer();
                            // The selection is a one-segment tree path holding just the project,
                            // so the project node itself gets selected.
                            IProject[] pp={newProject};
                            TreePath treepath=new TreePath(pp);
                            TreeSelection path=new TreeSelection(treepath);
                            viewer.setSelection(path);
                            viewer.refresh();
                        }else {
                            WorkbenchNavigatorPlugin.log("Could not acquire INavigatorContentService from part (\"" //$NON-NLS-1$
                                    + part.getTitle() + "\").", null); //$NON-NLS-1$
                        }
                    }
                }

            }
        });

    }



    /**
     * Extracts every entry of the zip under unZipPath and creates folders as needed. Any
     * IOException, including a rejected entry, is printed and ends extraction at that entry; files
     * already written stay, and no I/O error reaches the caller.
     */
    public static void unZipFile(File zipFileName,String unZipPath){

        System.out.print("unZipFile-->"+zipFileName.getAbsolutePath()+" To "
                +unZipPath+"\r\n");//$NON-NLS-1$
        File pathFile = new File(unZipPath);
        if(!pathFile.exists()){
            pathFile.mkdirs();
        }

        ZipFile zipFile = null;
        InputStream ins = null;
        OutputStream outs = null;

        try {
            zipFile = new ZipFile(zipFileName);
            // Canonical paths resolve .. segments, so an entry like ../x under C:/out resolves
            // outside C:/out and is refused by the startsWith check.
            File baseDir = pathFile.getCanonicalFile();
            for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                ins = zipFile.getInputStream(entry);
                // E.g. unZipPath C:/out and entry src/main.c give C:/out/src/main.c, whose parent
                // C:/out/src is created first. A directory entry src/ gives C:/out/src/, so the
                // parent is the folder itself, and the isDirectory check then skips it.
                String outPath = (unZipPath + "/" + zipEntryName).replace("\\", "/"); //$NON-NLS-1$
                File targetFile = new File(outPath).getCanonicalFile();
                if (!targetFile.toPath().startsWith(baseDir.toPath())) {
                    throw new IOException("Zip entry is outside of the target folder: " + zipEntryName); //$NON-NLS-1$
                }
                // 判断路径是否存在,不存在则创建文件路径
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
                if (new File(outPath).isDirectory()) {
                    continue;
                }

                // An existing file at outPath is overwritten. Each entry is copied in 1 KB chunks,
                // and the stream is closed and cleared so that finally does not close it a second
                // time.
                outs = new FileOutputStream(outPath);
                int len = 0;
                byte[] buf = new byte[1024];
                while ((len = ins.read(buf)) > 0) {
                    outs.write(buf, 0, len);
                }
                outs.close();
                outs = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(ins!=null){
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outs!=null){
                try {
                    outs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(zipFile!=null){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Percent-encodes str one code point at a time: allowed characters pass through, and the rest
     * become their UTF-8 bytes as %XX. For example "a b" gives a%20b and é gives %C3%A9. Null or
     * empty input is returned unchanged, and so is str if UTF-8 is reported unsupported.
     */
    public static String encodeURIComponent(String str){
        if(str != null &&!str.equalsIgnoreCase("")){//$NON-NLS-1$
            final int l = str.length();
            // Three chars per input char covers the usual %XX case without regrowing.
            StringBuilder evalStr = new StringBuilder(l * 3);  
            try {
                for(int i=0;i<l;i++){
                    // A character outside the basic plane takes two chars and is encoded whole.
                    String s = str.substring(i, str.offsetByCodePoints(i, 1));
                    i += s.length() - 1;
                    if (ALLOWED_CHARS.indexOf(s) == -1) {  
                        byte[] ba = s.getBytes("utf-8"); //$NON-NLS-1$
                        evalStr.append(getHex(ba));  
                    }
                    else {
                        evalStr.append(s);
                    }
                }
                
                return evalStr.toString();  
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();                   
            } 
        }
        return str;
    }
    /**
     * Writes each byte as % plus two upper-case hex digits. Masking with 0xff maps negative bytes
     * to 0..255, e.g. -61 becomes 195 and prints %C3; values under 16 get a leading 0, so 10
     * prints %0A.
     */
    private static String getHex(byte[] buf) {  
        StringBuilder o = new StringBuilder(buf.length * 3);  
        for (int i = 0; i < buf.length; i++) {  
            int n = buf[i] & 0xff;  
            o.append("%"); //$NON-NLS-1$
            if( n < 0x10 ){
                o.append("0");//$NON-NLS-1$
            }
            o.append(Long.toString(n, 16).toUpperCase());  
        }
        return o.toString();  
    }
    /**
     * Updates project files after an existing folder is registered: first the project name through
     * XmlMofidyUtil, then the first top-level file named exactly .launch, if there is one. Returns
     * early when the project location is not a directory.
     */
    private static void syncLoadProject(IProject project,String pLocalProjectName ) throws Exception {
        XmlMofidyUtil.getInstance().onlyModifyProjectName(project,pLocalProjectName);

        File projectFile = new File(project.getLocation().toOSString());
        if(!(projectFile != null && projectFile.exists() && projectFile.isDirectory()))
            return;
        File launchFile = null ;
        for(File file : projectFile.listFiles()){
            if(file.getName().equals(".launch")){
                launchFile=file;
                break;
            }
        }
        if(launchFile != null){

            XmlMofidyUtil.getInstance().modifyLaunchContent(project, launchFile.getAbsolutePath());
        }
    }
    /**
     * Applies the template edits in order: .template, .wvproj, .project, .launch. An exception in
     * any step is printed and skips the remaining steps, and the zip import still returns the
     * project.
     */
    private static void syncCreateProject(IProject project,String vendor,String series,String name,String zipTemplatePath) throws Exception{

        try {
            //检查.template，如果没有则创建
            modifyTmpInfoFile(project,vendor,series,zipTemplatePath);
            //创建wvproj文件
            createWvprojFile(project);
            //修改.project文件内容
            modifyProjectFile(project,name);
            //修改.launch文件内容
            modifyDefaultLaunch(project, project.getLocation().toOSString()+File.separator+".launch");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the project's .template file. Description is the text after Description= in the
     * template's chip content and is used only when the marker occurs once with text after it,
     * since split drops a trailing empty part. An existing file keeps its lines, except that a
     * line containing Target Path=obj\ becomes Target Path=obj\<project>.hex, e.g. obj\demo.hex
     * for project demo. A missing file is created with empty keys plus vendor, series and
     * description.
     */
    private static void modifyTmpInfoFile(IProject project,String vendor,String series,String zipTemplatePath) throws Exception
    {
    	String description = "";
    	String content =XmlMofidyUtil.getInstance().getChipContent(new File(zipTemplatePath));
		String[] arr = content.split("Description=");
		if(arr.length ==2){
			description = arr[1];
		}
    	String filename = project.getLocation().toOSString()+File.separator+".template";
    	File file = new File(filename);
    	FileWriter fileWriter = null;
		
		if(file.exists()){
			FileReader fileReader=new FileReader(file);
		    BufferedReader bufferedReader=new BufferedReader(fileReader);
		    StringBuilder sb = new StringBuilder();
			String line="";
			// Lines are rejoined with \n whatever their original line ending was.
			while((line=bufferedReader.readLine())!=null){
				String str = "Target Path=obj\\";
				if(line.contains(str)){
					line = str+project.getName()+".hex";
				}
				sb.append(line+"\n");
			}
			// The writer is opened only after the read loop has finished, because opening a
			// FileWriter truncates the file.
			fileWriter= new FileWriter(file);
			fileWriter.write(sb.toString());
			
			bufferedReader.close();
			fileReader.close();
		}else{
			file.createNewFile();
			fileWriter= new FileWriter(file);
			//创建文件.template
			String buffer = "";
			buffer +="Mcu Type=" +"\n";
			buffer +="Address=" +"\n";
			buffer +="Target Path="+"\n";
			buffer +="Erase All=" +"\n";
			buffer +="Program="+"\n";
			buffer +="Verify="+"\n";
			buffer +="Reset="+"\n";
			buffer +="" +"\n";
			buffer +="Vendor="+vendor+"\n";
			buffer +="Toolchain="+"\n";   
			buffer +="Series="+series+"\n"; 
			buffer +="Description="+description; 
			fileWriter.write(buffer);
		} 
    	
	    if(fileWriter!=null){
	    	fileWriter.flush();
	    	fileWriter.close();
	    	fileWriter=null;
	    }
    	
    }
    

    /**
     * Recreates <project>.wvproj in the project folder with 202 bytes, each a fresh random value
     * from 0 to 199, so the content differs on every call.
     */
    private static void createWvprojFile(IProject project) throws Exception{
        String filename=project.getLocation().toOSString() +File.separator +project.getName() +".wvproj";
        System.out.print("create Link file-->"+filename+"\r\n"); //$NON-NLS-1$
        File file = new File(filename);
        if(file.exists())
        	file.delete();
        file.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(file);
        Random random = new Random();
        for (int i = 0; i < 202; i++) {
        	outputStream.write( new byte[] {(byte) random.nextInt(200)} );
		}
        outputStream.close();
    }

    /**
     * Passes the new name to XmlMofidyUtil; syncLoadProject makes the same call for folder
     * imports.
     */
    @SuppressWarnings("deprecation")
    private static void modifyProjectFile(IProject project,String name) throws Exception{
        XmlMofidyUtil.getInstance().onlyModifyProjectName(project,name);
    }

    /**
     * Hands the top-level .launch path built by syncCreateProject to XmlMofidyUtil unchanged.
     */
    @SuppressWarnings("deprecation")
    private static void modifyDefaultLaunch(IProject project,String launchFilePath) throws Exception{

        XmlMofidyUtil.getInstance().modifyLaunchContent(project, launchFilePath);

    }
}
