/*
 * Links an external folder into a workspace project by checking the inputs and then editing the
 * project's .cproject and .project files through XmlUtil. add looks up the project by name,
 * rejects an external path inside the project directory, and checks that the folder name is free
 * on disk, in .cproject and in .project. Only then does it modify both files and refresh the
 * project through RefreshUtil. Each rejection throws an Exception carrying a Messages text. test
 * runs only the .cproject check and both edits against a raw directory path, with no workspace
 * lookup and no refresh.
 */
package extern;

import build.RefreshUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class  AddExternLibraryImp {
	/**
	 * All checks run before any file is written, so a rejected name leaves both files unchanged.
	 */
	public static void add(String project,String folder,String path)  throws Exception {
		System.out.println("project-->"+project);
		System.out.println("folder-->"+folder);
		System.out.println("path-->"+path);
		if(project == null|| "".equalsIgnoreCase(project)) {
			throw new Exception(Messages.AddExternLibraryImp_4);
		}
		//根据projectName查找IProject
		IProject iproject = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(project);		
		// getProject returns a handle even for an unknown name, so exists() is what decides
		// whether the project is really in the workspace.
		if(!(iproject != null && iproject.exists() && project != null && !"".equalsIgnoreCase(project))) {
			throw new Exception(Messages.AddExternLibraryImp_6);
		}
		System.out.println(iproject.getLocation().toString());
		//获取工程路径
		String projectPath = iproject.getLocation().toOSString();				
		//1.判断路径是否冲突，外部文件的路径不能是工程内部
		if(new File(path).toPath().startsWith(projectPath)) {
			// Path.startsWith compares whole path elements. With the project at /ws/app,
			// /ws/app/lib is rejected, while /ws/apple passes.
			throw new Exception(Messages.AddExternLibraryImp_9);
		}
		//2.判断工程中有无重名的文件夹，link的文件夹在系统中不能有同名文件夹
		if(!XmlUtil.CheckFolderNameNotExistOnDisk(projectPath, folder)) {
			throw new Exception(Messages.AddExternLibraryImp_0);
		}
		//3.判断工程中有无重名的文件夹，link的文件夹在cproject文件中不能有同名文件夹
		if(!XmlUtil.CheckFolderNameNotExist(projectPath+File.separator+".cproject", folder)) {
			throw new Exception(Messages.AddExternLibraryImp_13);
		}
		//4.判断工程中有无重名的文件夹，link的文件夹在project文件中不能有同名文件夹
		if(!XmlUtil.checkProjectFileNotExist(projectPath+File.separator+".project", folder)) {
			throw new Exception(Messages.AddExternLibraryImp_2);
		}	
		//5.修改cproject文件
		XmlUtil.modifyCProjectFile(projectPath+File.separator+".cproject", folder);	
		//6.修改project文件
		XmlUtil.modifyProjectFile(projectPath,projectPath+File.separator+".project", folder, path);
		//刷新工程
		RefreshUtil.refreshProject(iproject);
	}
	
	/**
	 * The directory is given directly and the disk and .project checks are skipped.
	 */
	public static void test(String projectpath,String folder,String path)  throws Exception {
		if(!XmlUtil.CheckFolderNameNotExist(projectpath+File.separator+".cproject", folder)) {
			throw new Exception(Messages.AddExternLibraryImp_17);
		}
		XmlUtil.modifyCProjectFile(projectpath+File.separator+".cproject", folder);	
		XmlUtil.modifyProjectFile(projectpath,projectpath+File.separator+".project", folder, path);
	}
}
