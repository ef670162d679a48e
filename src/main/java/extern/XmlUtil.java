package extern;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and edits the .cproject and .project files of a project for a linked folder.
 */
public class XmlUtil {

	/**
	 * True when the project folder holds no file or folder of that name.
	 */
	public static boolean CheckFolderNameNotExistOnDisk(String projectPath, String folder) throws Exception {
		if (!new File(projectPath).isDirectory()) {
			throw new Exception(NLS.bind(Messages.XmlUtil_36, projectPath));
		}
		return !new File(projectPath, folder).exists();
	}

	/**
	 * True when no build configuration of the .cproject has a source entry of that name.
	 */
	public static boolean CheckFolderNameNotExist(String cprojectFile, String folder) throws Exception {
		for (Element configuration : getConfigurations(parse(cprojectFile, "cproject", Messages.XmlUtil_27))) { //$NON-NLS-1$
			for (Element entries : children(configuration, "sourceEntries")) { //$NON-NLS-1$
				for (Element entry : children(entries, "entry")) { //$NON-NLS-1$
					if ("sourcePath".equals(entry.getAttribute("kind")) && folder.equals(entry.getAttribute("name"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * True when the .project has no linked resource of that name.
	 */
	public static boolean checkProjectFileNotExist(String projectFile, String folder) throws Exception {
		Element root = parse(projectFile, "projectDescription", Messages.XmlUtil_26).getDocumentElement(); //$NON-NLS-1$
		for (Element linked : children(root, "linkedResources")) { //$NON-NLS-1$
			for (Element link : children(linked, "link")) { //$NON-NLS-1$
				for (Element name : children(link, "name")) { //$NON-NLS-1$
					if (folder.equals(name.getTextContent().trim())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Adds the folder as a source entry to every build configuration of the .cproject.
	 */
	public static void modifyCProjectFile(String cprojectFile, String folder) throws Exception {
		Document doc = parse(cprojectFile, "cproject", Messages.XmlUtil_27); //$NON-NLS-1$
		Element[] configurations = getConfigurations(doc);
		if (configurations.length == 0) {
			throw new Exception(NLS.bind(Messages.XmlUtil_6, cprojectFile));
		}
		for (Element configuration : configurations) {
			Element[] found = children(configuration, "sourceEntries"); //$NON-NLS-1$
			Element entries;
			if (found.length > 0) {
				entries = found[0];
			} else {
				// Without sourceEntries the whole project is the source, so that entry is kept.
				entries = (Element) configuration.appendChild(doc.createElement("sourceEntries")); //$NON-NLS-1$
				entries.appendChild(sourceEntry(doc, "")); //$NON-NLS-1$
			}
			entries.appendChild(sourceEntry(doc, folder));
		}
		save(doc, cprojectFile);
	}

	/**
	 * Adds folder as a linked folder pointing at path to the .project, creating linkedResources
	 * when the project has none. The location is stored absolute, so projectPath is not needed.
	 */
	public static void modifyProjectFile(String projectPath, String projectFile, String folder, String path) throws Exception {
		Document doc = parse(projectFile, "projectDescription", Messages.XmlUtil_26); //$NON-NLS-1$
		Element root = doc.getDocumentElement();
		Element[] found = children(root, "linkedResources"); //$NON-NLS-1$
		Element linked = found.length > 0 ? found[0] : (Element) root.appendChild(doc.createElement("linkedResources")); //$NON-NLS-1$
		Element link = (Element) linked.appendChild(doc.createElement("link")); //$NON-NLS-1$
		link.appendChild(doc.createElement("name")).setTextContent(folder); //$NON-NLS-1$
		// Type 2 is a folder.
		link.appendChild(doc.createElement("type")).setTextContent("2"); //$NON-NLS-1$ //$NON-NLS-2$
		link.appendChild(doc.createElement("location")).setTextContent(IPath.fromOSString(path).toString()); //$NON-NLS-1$
		save(doc, projectFile);
	}

	private static Element sourceEntry(Document doc, String name) {
		Element entry = doc.createElement("entry"); //$NON-NLS-1$
		entry.setAttribute("flags", "VALUE_WORKSPACE_PATH|RESOLVED"); //$NON-NLS-1$ //$NON-NLS-2$
		entry.setAttribute("kind", "sourcePath"); //$NON-NLS-1$ //$NON-NLS-2$
		entry.setAttribute("name", name); //$NON-NLS-1$
		return entry;
	}

	/**
	 * The build configurations: each configuration element of a cdtBuildSystem storage module.
	 */
	private static Element[] getConfigurations(Document doc) {
		NodeList modules = doc.getElementsByTagName("storageModule"); //$NON-NLS-1$
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < modules.getLength(); i++) {
			Element module = (Element) modules.item(i);
			if ("cdtBuildSystem".equals(module.getAttribute("moduleId"))) { //$NON-NLS-1$ //$NON-NLS-2$
				list.addAll(Arrays.asList(children(module, "configuration"))); //$NON-NLS-1$
			}
		}
		return list.toArray(new Element[list.size()]);
	}

	private static Element[] children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list.toArray(new Element[list.size()]);
	}

	private static Document parse(String file, String rootName, String rootMessage) throws Exception {
		File f = new File(file);
		if (!f.isFile()) {
			throw new Exception(NLS.bind(Messages.XmlUtil_0, file));
		}
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		} catch (Exception e) {
			throw new Exception(NLS.bind(Messages.XmlUtil_1, file, e.getMessage()), e);
		}
		if (!rootName.equals(doc.getDocumentElement().getNodeName())) {
			throw new Exception(NLS.bind(rootMessage, file));
		}
		return doc;
	}

	private static void save(Document doc, String file) throws Exception {
		try {
			doc.setXmlStandalone(true);
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(file)));
		} catch (Exception e) {
			throw new Exception(NLS.bind(Messages.XmlUtil_3, file, e.getMessage()), e);
		}
	}
}
