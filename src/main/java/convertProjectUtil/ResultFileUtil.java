package convertProjectUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the converter's result file (keil.ini), whose "ShowLog=true" line asks for its log to be
 * shown.
 */
public class ResultFileUtil {
	public static boolean needShowLog(String iniPath) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(iniPath)) {
			properties.load(in);
		}
		return Boolean.parseBoolean(properties.getProperty("ShowLog")); //$NON-NLS-1$
	}
}
