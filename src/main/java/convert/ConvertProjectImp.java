/*
 * Converts a source project into a workspace project. ConvertKeilProject stores all paths in
 * static fields and resets RESULT and SHOWLOG. It then checks the inputs, parses the source
 * project XML, and launches the external converter executable. Last, it shows a progress dialog
 * that polls for the converter's result file and can import the new project. The static state
 * allows only one conversion at a time, and callers read RESULT and SHOWLOG once
 * ConvertKeilProject returns.
 */
package convert;

import convertProjectUtil.ResultFileUtil;
import convertProjectUtil.XmlParseUtil;

import importOperation.ImportUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * 处理指定keil项目和对应芯片库, 生成预期的mrs工程
 */
public class ConvertProjectImp {
	/**
	 * The fields in this group are filled by ConvertKeilProject before any other method reads
	 * them.
	 */
	private static String exePath = "";//ConvertProject.exe
	private static String templatePath = "";//templateDir path
	private static String resultFilePath = "";//result ini path
	private static String projectFile = "";
	private static String proLibPath = "";
	private static String keilProjectFile = "";
	public static String ProjectName = "";
	private static String ProjectPath = "";
	public static boolean autoImport = false;
	public static boolean needCompare = false;//if compare the two project files
	public static String suffix_compare_folder = "_temp";
	/**
	 * Set to true only when the result file appeared in time and any requested import succeeded.
	 */
	public static boolean RESULT = false;
	/**
	 * Set by checkFinished from the converter's result file.
	 */
	public static boolean SHOWLOG = false;
	public static String logFilePath = "";


	public static void ConvertKeilProject(String type,String srcKeilProjectPath,String dstProjectName,String dstProjectPath,boolean autoImport,boolean compare)throws Exception {
		// On Windows, "/C:/MRS/" becomes "C:\MRS\" by dropping the first slash and swapping
		// separators. On other systems, the empty pattern leaves the path unchanged. The trailing
		// separator lets "template" and "ExTool" be appended directly.
		String installPath = Platform.getInstallLocation().getURL().getPath().
		replaceFirst(File.separatorChar == '\\' ? "/" : "", "").replace("/",File.separator);

		keilProjectFile = srcKeilProjectPath;
		ProjectName = dstProjectName;
		ProjectPath = dstProjectPath;
		needCompare = compare;
		templatePath = installPath + "template";
		resultFilePath = installPath+"ExTool"+File.separator + "keil.ini";
		// For example, "D:\ws" and "Blink" give "D:\ws\Blink\Blink.wvproj".
		projectFile = dstProjectPath + File.separator + dstProjectName + File.separator + dstProjectName + ".wvproj";
		exePath = installPath+"ExTool"+File.separator + "ConvertProject.exe";
		proLibPath = installPath + "ProLib"+File.separator+type;
		RESULT = false;
		SHOWLOG = false;
		logFilePath = installPath + "ExTool" + File.separator + "ImportKeilProj.log";
		// A result file left from an earlier run would make checkFinished report success at once,
		// so it is removed before the converter starts.
		preDeleteFile();
		// checkValid throws before any file is written, so a failed check changes nothing on disk.
		checkValid(srcKeilProjectPath,dstProjectName,dstProjectPath);
		parseKeilProject();
		// callExe returns once the process is launched; the only sign that it finished is the
		// result file.
		callExe(exePath, ProjectPath + File.separator + ProjectName,proLibPath);
		
		showMonitorProgress(type,dstProjectName,dstProjectPath,autoImport);
	}
	/**
	 * The source must exist, the destination folder must not exist, and the converter and chip
	 * library folder must exist. Each failure throws with the path followed by a bundle message.
	 */
	private static void checkValid(String srcKeilProjectPath, String dstProjectName,String dstProjectPath)throws Exception{
		File file = new File(srcKeilProjectPath);
		if(!file.exists()){
			throw new Exception(srcKeilProjectPath+" "+Messages.ConvertProjectImp_25);
		}
		file = new File(dstProjectPath + File.separator + dstProjectName);
		if(file.exists()){
			throw new Exception(dstProjectPath + File.separator + dstProjectName + " " +Messages.ConvertProjectImp_27);
		}
		file = new File(exePath);
		if(!file.exists()){
			throw new Exception(exePath +" "+Messages.ConvertProjectImp_29);
		}
		file = new File(proLibPath);
		if(!file.exists()){
			throw new Exception(proLibPath + " "+Messages.ConvertProjectImp_31);
		}
	}
	private static void showMonitorProgress(final String type,final String dstProjectName,final String dstProjectPath,final boolean autoImport) throws Exception{
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask(Messages.ConvertProjectImp_32, IProgressMonitor.UNKNOWN);
				boolean ok = false;
				int count = 0;
				// Polls once per second for at most 30 tries, so a converter that never writes the
				// result file times out after about 30 seconds.
				while (count < 30&&ok == false&&!monitor.isCanceled()) {
					Thread.sleep(1000);
					ok = checkFinished();
					count++;
				}
				// After a cancel, RESULT keeps the false set at the start of the conversion.
				if(monitor.isCanceled()){
					return ;
				}
				RESULT = ok;
				if(ok&&autoImport){
					try {
						ImportUtil.importProjectFromFolder(dstProjectPath+File.separator+dstProjectName, new NullProgressMonitor());
					} catch (Exception e) {
						
						e.printStackTrace();
						// A failed import is a failed conversion for the caller, with its message.
						RESULT = false;
						monitor.done();
						showMessage(e.getMessage());
					}
				}else if(!ok){
					monitor.done();
					showMessage(Messages.ConvertProjectImp_33);
				}
				monitor.done();			
			}
		};
		// The dialog has no parent shell, and the runnable runs on a worker thread.
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(null);
		progressMonitorDialog.setCancelable(false);
		progressMonitorDialog.run(true,true, runnable);
		
	}
	
	
	/**
	 * Unpacks the template zip for the chip type into a new project folder. It needs projectFile
	 * and templatePath, which ConvertKeilProject sets, and a failure to write the file only prints
	 * a stack trace.
	 */
	private static void createProjectFromTemplate(String type ,String dstProjectName,String dstProjectPath)throws Exception{

		File file = new File(dstProjectPath + File.separator + dstProjectName);
		if (!file.exists()) {
			file.mkdirs();
		}
		// An unknown type makes getKeilTemplateName return null, so the path ends in "null" and
		// the exists check below throws.
		String dstTemplatePathString = templatePath + File.separator + KeilProjectDefine.getKeilTemplateName(type);
		File zipFile = new File(dstTemplatePathString);
		if(!zipFile.exists()){
			throw new Exception(dstTemplatePathString+" "+Messages.ConvertProjectImp_35);
		}
		ImportUtil.unZipFile(zipFile, file.getAbsolutePath());
		try {
			createLinkFile(projectFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private static void parseKeilProject() throws Exception{
		File file = new File(keilProjectFile);
		if(!file.exists()){
			throw new Exception(keilProjectFile+" "+Messages.ConvertProjectImp_37);	
		}
		XmlParseUtil.getInstance().parseXml(file,ProjectName,ProjectPath,needCompare);
	}
	/**
	 * The converter is finished once the result file exists, even if reading its log flag fails.
	 * The file is deleted so the next conversion starts without one.
	 */
	private static boolean checkFinished(){
		File file = new File(resultFilePath);
		if(file.exists()){
			try {
				SHOWLOG = ResultFileUtil.needShowLog(resultFilePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			file.delete();
			return true;
		}
		return false;
	}
	private static void preDeleteFile(){
		File file = new File(resultFilePath);
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * Passes the arguments in the order executable, destination project folder, chip library
	 * folder. A launch failure is only printed, so the polling then times out.
	 */
	private static void callExe(String exePath,String dstProjectPath,String prolibPath){
		List<String> commandsList = new ArrayList<>();
		commandsList.add(exePath);
		commandsList.add(dstProjectPath);
		commandsList.add(prolibPath);
		ProcessBuilder pBuilder = new ProcessBuilder(commandsList);
		try {
			pBuilder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("execute exe--->"+exePath+"  "+dstProjectPath+" "+prolibPath);
	}
	/**
	 * The warning dialog runs through syncExec because the callers run on the progress worker
	 * thread.
	 */
	private static void showMessage(final String message){
		final Display display = Display.getDefault();
		if(!display.isDisposed()){
			Runnable runnable = new Runnable(){
				public void run(){
					MessageDialog.openWarning(null, Messages.ConvertProjectImp_42, message);	
				}
				
			};
			display.syncExec(runnable);
		}
	}
	/**
	 * Replaces the file with 202 bytes from Random, each in the range 0 to 199.
	 */
	private static void createLinkFile(final String filename) throws Exception {
		System.out.print("create Link file-->"+filename+"\r\n");
		File file = new File(filename);
		if(file.exists()){
			file.delete();
		}
		file.createNewFile();
		FileOutputStream outputStream = new FileOutputStream(file);
		Random rand = new Random();
		for(int i=0;i<202;i++){
			outputStream.write(new byte[]{(byte)rand.nextInt(200)});
		}
		outputStream.close();		
	}
}
