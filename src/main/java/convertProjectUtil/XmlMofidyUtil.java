package convertProjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a template zip's .template entry and puts a project name into the project files
 * (.project, .cproject, launch files) of a project made from or exported as a template.
 */
public class XmlMofidyUtil {

    private static final String TEMPLATE_ENTRY = ".template"; //$NON-NLS-1$

    private static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

    private static final String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$

    private static final XmlMofidyUtil INSTANCE = new XmlMofidyUtil();

    private XmlMofidyUtil() {
    }

    public static XmlMofidyUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the text of the zip's root ".template" entry, lines as "Key=value" (Vendor,
     * Toolchain, Series, Description...). Throws when the zip cannot be read or has no such entry.
     */
    public String getChipContent(File zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(TEMPLATE_ENTRY);
            if (entry == null) {
                throw new IOException(zip.getAbsolutePath() + ": no " + TEMPLATE_ENTRY); //$NON-NLS-1$
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Writes src to dst entry by entry; in the .template entry the Vendor, Toolchain and Series
     * lines get the new values. The old values name the folders src is filed under; the lines
     * are rewritten whatever they held, so the copy describes where it is filed.
     */
    public void modifyChipContent(File src, File dst, String oldVendor, String oldTc, String oldSeries,
            String newVendor, String newTc, String newSeries) throws IOException {
        try (ZipFile zipFile = new ZipFile(src);
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst))) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data;
                try (InputStream in = zipFile.getInputStream(entry)) {
                    data = in.readAllBytes();
                }
                if (entry.getName().equals(TEMPLATE_ENTRY)) {
                    String[] lines = new String(data, StandardCharsets.UTF_8).split("\n", -1); //$NON-NLS-1$
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].startsWith("Vendor=")) { //$NON-NLS-1$
                            lines[i] = "Vendor=" + newVendor; //$NON-NLS-1$
                        } else if (lines[i].startsWith("Toolchain=")) { //$NON-NLS-1$
                            lines[i] = "Toolchain=" + newTc; //$NON-NLS-1$
                        } else if (lines[i].startsWith("Series=")) { //$NON-NLS-1$
                            lines[i] = "Series=" + newSeries; //$NON-NLS-1$
                        }
                    }
                    data = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    public void onlyModifyProjectName(IProject project, String name) throws Exception {
        onlyModifyProjectName(new File(project.getLocation().toOSString(), ".project"), name); //$NON-NLS-1$
    }

    /**
     * Sets the top-level name element of the given .project file; the name elements of build
     * commands and linked resources are left as they are.
     */
    public void onlyModifyProjectName(File projectFile, String name) throws Exception {
        Document doc = parse(projectFile);
        for (Node node = doc.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals("name")) { //$NON-NLS-1$
                node.setTextContent(name);
                break;
            }
        }
        save(doc, projectFile);
    }

    public void modifyLaunchContent(IProject project, String launchFilePath) throws Exception {
        modifyLaunchContent(new File(launchFilePath), project.getName());
    }

    /**
     * Sets the launch configuration's project attribute to name and renames the program file it
     * starts, keeping its folder and extension: "obj\old.elf" becomes "obj\name.elf". A missing
     * launch file is left alone.
     */
    public void modifyLaunchContent(File launchFile, String name) throws Exception {
        if (!launchFile.isFile()) {
            return;
        }
        Document doc = parse(launchFile);
        NodeList attrs = doc.getElementsByTagName("stringAttribute"); //$NON-NLS-1$
        for (int i = 0; i < attrs.getLength(); i++) {
            Element attr = (Element) attrs.item(i);
            String value = attr.getAttribute("value"); //$NON-NLS-1$
            if (attr.getAttribute("key").equals(PROJECT_ATTR)) { //$NON-NLS-1$
                attr.setAttribute("value", name); //$NON-NLS-1$
            } else if (attr.getAttribute("key").equals(PROGRAM_NAME)) { //$NON-NLS-1$
                int start = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1;
                int dot = value.lastIndexOf('.');
                String ext = dot > start ? value.substring(dot) : ""; //$NON-NLS-1$
                attr.setAttribute("value", value.substring(0, start) + name + ext); //$NON-NLS-1$
            }
        }
        save(doc, launchFile);
    }

    /**
     * Puts name into the .cproject: the managed build project's id, which CDT starts with the
     * project name ("old.&lt;projectType&gt;.123"), and the project entry of the refresh scope
     * ("/old").
     */
    public void modifyNewCProjectWithProject(File cprojectFile, String name) throws Exception {
        Document doc = parse(cprojectFile);
        NodeList projects = doc.getElementsByTagName("project"); //$NON-NLS-1$
        for (int i = 0; i < projects.getLength(); i++) {
            Element project = (Element) projects.item(i);
            String id = project.getAttribute("id"); //$NON-NLS-1$
            int pos = id.indexOf("." + project.getAttribute("projectType") + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (pos > 0) {
                project.setAttribute("id", name + id.substring(pos)); //$NON-NLS-1$
            }
        }
        NodeList resources = doc.getElementsByTagName("resource"); //$NON-NLS-1$
        for (int i = 0; i < resources.getLength(); i++) {
            Element resource = (Element) resources.item(i);
            if (resource.getAttribute("resourceType").equals("PROJECT")) { //$NON-NLS-1$ //$NON-NLS-2$
                resource.setAttribute("workspacePath", "/" + name); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        save(doc, cprojectFile);
    }

    private Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    private void save(Document doc, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
    }
}
