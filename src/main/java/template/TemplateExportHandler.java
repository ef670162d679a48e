/*
 * Exports the project selected in the workbench tree as a zip template. execute resolves the
 * project from the tree selection, clears the cached vendor, toolchain, series and description,
 * refills them from the project's ".template" file and shows ProjectExportAsTemplateDialog
 * prefilled with them. On OK, the project is copied into a staging folder named after the template
 * under the chosen path, and .project, .cproject and launch files in the copy are rewritten for
 * the new name. The staging ".template" is then updated with the dialog's values, and the folder
 * is compressed and deleted. The fields are shared state between these steps, so the order
 * cleanCache, parseTemplateInfo, showDialog matters.
 */
package template;

import convertProjectUtil.XmlMofidyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

import wizard.FileTool;

public class TemplateExportHandler extends AbstractHandler {

    private static final String EMPTY_STR = "";
    /**
     * These four values come from the project's .template and prefill the dialog; fields keep
     * their values between calls to execute on the same instance, which is why cleanCache resets
     * them first.
     */
    private String vendor = EMPTY_STR;
    private String toolchain = EMPTY_STR;
    private String series = EMPTY_STR;
    private String description = EMPTY_STR;
    /**
     * Set only when the dialog is confirmed; addFileRecursive reads templateName while copying, so
     * it must be assigned before the copy starts.
     */
    private String templateName = EMPTY_STR;
    private String targetPath = EMPTY_STR;

    /**
     * Assigned in getFirstProject before the selection is checked, so the "no project" message in
     * execute also has a parent shell.
     */
    private Shell shell;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IProject project = getFirstProject(event);

        if (project != null) {
            // Without this reset, a project with no .template (parseTemplateInfo returns early)
            // would show the previous export's values.
            cleanCache();
            parseTemplateInfo(project);
            showDialog(project);

        } else {
            MessageDialog.openInformation(shell, handlers.Messages.ExportTemplateHandler_0,
                    handlers.Messages.ExportTemplateHandler_2);
        }

        return null;
    }

    private void cleanCache() {
        vendor = EMPTY_STR;
        toolchain = EMPTY_STR;
        series = EMPTY_STR;
        description = EMPTY_STR;
    }

    private void parseTemplateInfo(IProject project) {
        // The file sits at the project root; if it is missing, all four values stay empty.
        File tmpFile = new File(project.getLocation().toOSString() + File.separator + ".template");
        if (!tmpFile.exists()) {
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(tmpFile));
            String line = null;
            while ((line = br.readLine()) != null) {
                // Each line goes to the key it starts with, checked in the order Vendor,
                // Toolchain, Series, Description. The value starts one character past the key, so
                // "Vendor=X" gives "X".
                int index = line.indexOf("Vendor=");
                // A key must start the line (index 0); lines with no known key are ignored, and a
                // later duplicate key overwrites an earlier one.
                if (index == 0) {
                    vendor = line.substring("Vendor".length() + 1);
                    continue;
                }
                index = line.indexOf("Toolchain=");
                if (index == 0) {
                    toolchain = line.substring("Toolchain".length() + 1);
                    continue;
                }
                index = line.indexOf("Series=");
                if (index == 0) {
                    series = line.substring("Series".length() + 1);
                    continue;
                }
                index = line.indexOf("Description=");
                if (index == 0) {
                    description = line.substring("Description".length() + 1);
                    // Reverses the escaping done in modifyTempInfo: a stored "a\nb" with a literal
                    // backslash becomes two lines in the dialog.
                    description = description.replace("\\n", "\n");
                }
            }
        } catch (IOException e) {
            // Values parsed before a read error are kept and the dialog is still shown.
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private IProject getFirstProject(ExecutionEvent event) {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        IWorkbenchPage activePage = window.getActivePage();
        shell = activePage.getActivePart().getSite().getShell();

        ISelection selection = activePage.getSelection();
        // Only the first element of a tree selection counts; any other selection kind returns null
        // and leads to the information message.
        if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            Object element = treeSelection.getFirstElement();

            if (element instanceof IResource) {
                return ((IResource) element).getProject();

            } else if (element instanceof ICElement) {
                ICProject cProject = ((ICElement) element).getCProject();
                return cProject.getProject();

            } else if (element instanceof IEditorPart) {
                IFile file = ((IEditorPart) element).getEditorInput().getAdapter(IFile.class);
                return file.getProject();
            }
        }

        return null;
    }

    private void showDialog(IProject project) {
        ProjectExportAsTemplateDialog dialog = new ProjectExportAsTemplateDialog(shell, vendor,
                toolchain, series, description, project.getName());
        // On Cancel nothing is written and the fields keep the parsed values.
        int retCode = dialog.open();
        if (retCode == Dialog.OK) {
            templateName = dialog.getName();
            targetPath = dialog.getPath();
            description = dialog.getDescription();

            File source = new File(project.getLocation().toOSString());
            if (source.exists() && source.isDirectory()) {
                // For example path "/out" and name "demo" give "/out/demo.zip".
                File targetZip = new File(targetPath + File.separator + templateName + ".zip");
                if (targetZip.exists()) {
                    boolean result = MessageDialog.openQuestion(shell,
                            handlers.Messages.TemplateExportHandler_1, handlers.Messages.TemplateExportHandler_0);
                    // Declining returns before the staging folder exists, so no file is touched.
                    if (!result) {
                        return;
                    }
                }

                // Staging folder "/out/demo" for the example above; it receives the filtered copy
                // of the project.
                File target = new File(targetPath + File.separator + templateName);
                if (!target.exists()) {
                    target.mkdirs();
                }
                // Absolute paths are passed as roots so addFileRecursive can strip the source
                // prefix from each file path.
                addFileRecursive(source.getAbsolutePath(), target.getAbsolutePath(), source,
                        target);

                // The project's own .template is copied if present; otherwise an empty one is
                // created here so modifyTempInfo has a file to read.
                File fileTemp = new File(targetPath + File.separator + templateName + File.separator + ".template");
                if (!fileTemp.exists()) {
                    try {
                        fileTemp.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    modifyTempInfo(fileTemp, dialog.getVendor(), dialog.getToolchain(),
                            dialog.getSeries(), dialog.getDescription());
                    FileTool.compress(target.getAbsolutePath(), "zip");
                    // The staging folder is deleted only after compress returns. If it or the
                    // .template update throws, the folder is left in place and the error message
                    // is shown.
                    FileTool.deleteFolder(target.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDialog.openInformation(shell, handlers.Messages.ExportTemplateHandler_10,
                            handlers.Messages.ExportTemplateHandler_11 + e.getMessage());
                    return;
                }

                MessageDialog.openInformation(shell, handlers.Messages.ExportTemplateHandler_12,
                        handlers.Messages.ExportTemplateHandler_13);
            }
        }

        return;
    }

    /**
     * Rewrites each key in place if it is present and appends "Key=value\n" if it is not. The keys
     * are handled in a fixed order: Vendor, Toolchain, Series, Description. The description's line
     * breaks are written as backslash and n, so it stays on one line.
     */
    private void modifyTempInfo(File fileTemp, String vendor, String toolchain, String series,
    		String description) throws IOException {
        // "a\r\nb" becomes "a\nb" with a literal backslash, keeping the description on one line
        // for parseTemplateInfo.
        description = description.replace("\r", "").replace("\n", "\\n");
        // The whole file is read into memory so each key can be matched and replaced across the
        // full content.
        try (FileReader fr = new FileReader(fileTemp)) {
            StringBuffer stringBuffer = new StringBuffer();
            int ch;
            while ((ch = fr.read()) != -1) {
                stringBuffer.append((char) ch);
            }
            fr.close();
            String strContent = stringBuffer.toString();

            // Without DOTALL the dot stops at line breaks, so group(1) is the rest of the Vendor
            // line up to its newline.
            Pattern vendorPattern = Pattern.compile(".*Vendor=(.*)\n.*");
            Matcher vendorMatcher = vendorPattern.matcher(strContent);
            if (vendorMatcher.find()) {
                // String.replace swaps every occurrence of the old "Vendor=value" text, not only
                // the matched line.
                strContent = strContent.replace("Vendor=" + vendorMatcher.group(1),
                		"Vendor=" + vendor);
                
            } else {
            	String newEntry = "Vendor=" + vendor + "\n";
                strContent = strContent + newEntry;
            }

            Pattern toolchainPattern = Pattern.compile(".*Toolchain=(.*)\n.*");
            Matcher toolchainMatcher = toolchainPattern.matcher(strContent);

            if (toolchainMatcher.find()) {
            	strContent = strContent.replace("Toolchain=" + toolchainMatcher.group(1),
            			"Toolchain=" + toolchain);
            } else {
            	String newEntry = "Toolchain=" + toolchain + "\n";
                strContent = strContent + newEntry;
            }
            
            Pattern seriesPattern = Pattern.compile(".*Series=(.*)\n.*");
            Matcher seriesMatcher = seriesPattern.matcher(strContent);

            if (seriesMatcher.find()) {
            	strContent = strContent.replace("Series=" + seriesMatcher.group(1),
            			"Series=" + series);
            } else {
            	String newEntry = "Series=" + series + "\n";
                strContent = strContent + newEntry;
            }
            
            // This pattern needs no trailing newline, so a Description line that ends the file
            // still matches; the greedy group takes the rest of that line, e.g. "Description=old"
            // becomes "Description=new".
            Pattern descriptionPattern = Pattern.compile(".*Description=(.*).*");
            Matcher descriptionMatcher = descriptionPattern.matcher(strContent);
            if (descriptionMatcher.find()) {
            	strContent = strContent.replace("Description=" + descriptionMatcher.group(1),
            			"Description=" + description);
            } else {
            	String newEntry = "Description=" + description + "\n";
                strContent = strContent + newEntry;
            }

            // The rewritten content replaces the file's previous text.
            try (FileWriter fileWriter = new FileWriter(fileTemp)) {
                if (strContent.isEmpty()) {
                	fileWriter.write("Vendor=" + vendor + "\n" + "Series=" + series + "\n" + "Description=" + description);
                } else {
                	fileWriter.write(strContent);
                }
                fileWriter.flush();
            }
        }
    }

    /**
     * Mirrors the source tree under targetRoot. It skips .settings and obj folders, targetRoot itself
     * and files ending in "wvproj". A target path is the absolute source path with sourceRoot removed,
     * placed under targetRoot.
     */
    private void addFileRecursive(String sourceRoot, String targetRoot, File source, File target) {
        for (File file : source.listFiles()) {
            if (file.isDirectory()) {
                // The staging folder is skipped too, when the export folder lies inside the project.
                if (file.getName().equals(".settings") || file.getName().equals("obj")
                        || file.getAbsolutePath().equals(targetRoot)) {
                    continue;
                }

                // For example root "/ws/p" and folder "/ws/p/src" give "/src", so the mirror
                // folder is "/out/demo/src".
                String relativePath = file.getAbsolutePath().replace(sourceRoot, "");
                File newTarget = new File(targetRoot + relativePath);
                newTarget.mkdirs();

                addFileRecursive(sourceRoot, targetRoot, file, newTarget);

            } else if (file.isFile()) {
                if (file.getName().endsWith("wvproj")) {
                    continue;
                }

                String relativePath = file.getAbsolutePath().replace(sourceRoot, "");
                File targetFile = new File(targetRoot + relativePath);

                try {
                    // The copy is made first and the rename edits apply to the copy only, leaving
                    // the project untouched; Files.copy without options throws if the target
                    // exists, and that error is only printed, so that file keeps its earlier
                    // content.
                    Files.copy(file.toPath(), targetFile.toPath());
                    
                    // These project and launch files are rewritten by XmlMofidyUtil with the
                    // template name; launch files match only when the name ends with "
                    // obj.launch", space included.
                    if (file.getName().equals(".project")) {
                        XmlMofidyUtil.getInstance().onlyModifyProjectName(targetFile, templateName);
                    } else if (file.getName().equals(".cproject")) {
                        XmlMofidyUtil.getInstance().modifyNewCProjectWithProject(targetFile, templateName);
                    } else if (file.getName().endsWith(" obj.launch")) {
                        XmlMofidyUtil.getInstance().modifyLaunchContent(targetFile, templateName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
