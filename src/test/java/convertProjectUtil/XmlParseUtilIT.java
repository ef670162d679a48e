/*
 * Integration tests for XmlParseUtil.parseXml and ResultFileUtil.needShowLog, which reuse
 * ConvertKeilProjectIT.keil to build their input. The first test checks the copied sources, the
 * keil.cfg lines, and a second copy under a _temp folder. The second feeds two files that are not
 * valid projects, and the third flips ShowLog in an ini file. Each test instance gets its own temp
 * folder, which is removed after every test.
 */
package convertProjectUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import convert.ConvertKeilProjectIT;

public class XmlParseUtilIT {

	/**
	 * The folder is created in a field initializer, which can throw, so the constructor declares
	 * Exception; JUnit builds a new instance, and so a new folder, for each test.
	 */
	private final File tmp = Files.createTempDirectory("keilparse").toFile();

	public XmlParseUtilIT() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		Files.walk(tmp.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void groupsDefinesIncludesAndMissingSourcesGoToTheProjectAndItsCompareCopy() throws Exception {
		File keil = ConvertKeilProjectIT.keil(tmp, "util.c", "gone.c");
		// With the last argument true, the assertions expect both out/P and a matching out/P_temp.
		XmlParseUtil.getInstance().parseXml(keil, "P", tmp + "/out", true);
		File out = new File(tmp, "out/P");
		assertTrue(new File(out, "App/main.c").isFile());
		assertTrue(new File(out, "Lib/util.c").isFile());
		assertFalse(new File(out, "Lib/gone.c").exists());
		List<String> cfg = Files.readAllLines(new File(out, "keil.cfg").toPath());
		// keil.cfg holds the defines split at the comma and trimmed, the include paths made
		// absolute in source order, and every listed source, including Lib/gone.c, which has no
		// file.
		assertEquals(List.of("Target=Demo", "Device=CH32V103C8T6", "Define=USE_STDPERIPH_DRIVER", "Define=DEBUG=1",
				"Include=" + new File(tmp, "USER"), "Include=" + tmp, "Source=App/main.c", "Source=Lib/util.c",
				"Source=Lib/gone.c"), cfg);
		assertEquals(cfg, Files.readAllLines(new File(tmp, "out/P_temp/keil.cfg").toPath()));
		assertTrue(new File(tmp, "out/P_temp/Lib/util.c").isFile());
	}

	@Test
	public void fileThatIsNoKeilProjectIsAnError() throws Exception {
		for (String text : new String[] { "not xml", "<Project><Targets/></Project>" }) {
			File file = new File(tmp, "bad.uvprojx");
			Files.writeString(file.toPath(), text);
			try {
				XmlParseUtil.getInstance().parseXml(file, "P", tmp.getPath(), false);
				fail(text);
			} catch (Exception e) {
				// Both a non-XML file and one without a Target give the same message: the file
				// path, a space, then ConvertProjectImp_37.
				assertEquals(file + " " + convert.Messages.ConvertProjectImp_37, e.getMessage());
			}
		}
		assertFalse(new File(tmp, "P/keil.cfg").exists());
	}

	@Test
	public void resultFileFlagSaysWhetherToShowTheLog() throws Exception {
		File ini = new File(tmp, "keil.ini");
		Files.writeString(ini.toPath(), "ShowLog=true\n");
		assertTrue(ResultFileUtil.needShowLog(ini.getPath()));
		Files.writeString(ini.toPath(), "ShowLog=false\n");
		assertFalse(ResultFileUtil.needShowLog(ini.getPath()));
	}
}
