package convertProjectUtil;

import convert.ConvertProjectImp;
import convert.Messages;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a Keil uVision project (.uvprojx/.uvproj) and lays its first target out for the converter:
 * each group's source files are copied into a folder named after the group, and the target's
 * settings go into keil.cfg, one "Key=value" line each (Target, Device, Define, Include with an
 * absolute path, Source relative to the project folder). A source file that does not exist is
 * still listed, so the converter can report it.
 */
public class XmlParseUtil {
	private static final String CONFIG_FILE = "keil.cfg"; //$NON-NLS-1$
	private static final XmlParseUtil instance = new XmlParseUtil();

	public static XmlParseUtil getInstance() {
		return instance;
	}

	public void parseXml(File keilProject, String name, String path, boolean compare) throws Exception {
		Element target;
		try {
			target = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(keilProject)
					.getElementsByTagName("Target").item(0); //$NON-NLS-1$
		} catch (Exception e) {
			throw new Exception(keilProject + " " + Messages.ConvertProjectImp_37, e); //$NON-NLS-1$
		}
		if (target == null) {
			throw new Exception(keilProject + " " + Messages.ConvertProjectImp_37); //$NON-NLS-1$
		}
		File keilDir = keilProject.getAbsoluteFile().getParentFile();
		List<String> lines = new ArrayList<>();
		lines.add("Target=" + text(target, "TargetName")); //$NON-NLS-1$ //$NON-NLS-2$
		lines.add("Device=" + text(target, "Device")); //$NON-NLS-1$ //$NON-NLS-2$
		for (String define : text(target, "Define").split("[,\\s]+")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!define.isEmpty()) {
				lines.add("Define=" + define); //$NON-NLS-1$
			}
		}
		for (String include : text(target, "IncludePath").split(";")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!include.trim().isEmpty()) {
				lines.add("Include=" + keilDir.toPath().resolve(include.trim().replace('\\', '/')).normalize()); //$NON-NLS-1$
			}
		}
		List<File[]> copies = new ArrayList<>();
		NodeList groups = target.getElementsByTagName("Group"); //$NON-NLS-1$
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			NodeList files = group.getElementsByTagName("File"); //$NON-NLS-1$
			for (int j = 0; j < files.getLength(); j++) {
				Element file = (Element) files.item(j);
				String source = text(group, "GroupName") + "/" + text(file, "FileName"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				lines.add("Source=" + source); //$NON-NLS-1$
				copies.add(new File[] { new File(keilDir, text(file, "FilePath").replace('\\', '/')), new File(source) }); //$NON-NLS-1$
			}
		}
		for (String folder : compare ? new String[] { name, name + ConvertProjectImp.suffix_compare_folder } : new String[] { name }) {
			File dst = new File(path, folder);
			dst.mkdirs();
			for (File[] copy : copies) {
				if (copy[0].isFile()) {
					File to = new File(dst, copy[1].getPath());
					to.getParentFile().mkdirs();
					Files.copy(copy[0].toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			try (PrintWriter writer = new PrintWriter(new File(dst, CONFIG_FILE), "UTF-8")) { //$NON-NLS-1$
				for (String line : lines) {
					writer.println(line);
				}
			}
		}
	}

	/** Text of the first element of that tag under parent, "" when there is none. */
	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim(); //$NON-NLS-1$
	}
}
