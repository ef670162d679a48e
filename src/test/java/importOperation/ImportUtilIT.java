/*
 * Checks two ImportUtil helpers. encodeURIComponent percent-encodes every UTF-8 byte outside the
 * unreserved set. unZipFile extracts a zip into a target folder that does not exist yet, and skips
 * entries whose path leads out of that folder.
 */
package importOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ImportUtilIT {

	@Test
	public void encodeURIComponentEscapesUtf8BytesOutsideAllowedSet() {
		// Space becomes %20, '/' becomes %2F and a newline becomes %0A. é is the two UTF-8 bytes
		// C3 A9, and -_.!~*'() stay as they are. Null stays null and the empty string stays empty.
		assertEquals("a%20b%2Fc-_.!~*'()%C3%A9%0A", ImportUtil.encodeURIComponent("a b/c-_.!~*'()\u00e9\n"));
		assertNull(ImportUtil.encodeURIComponent(null));
		assertEquals("", ImportUtil.encodeURIComponent(""));
	}

	@Test
	public void unZipFileExtractsEntriesButNotOnesEscapingTheTarget() throws Exception {
		Path tmp = Files.createTempDirectory("unzip");
		try {
			File zip = new File(tmp.toFile(), "t.zip");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				// Each file entry's content is its own name, which makes the reads below
				// self-checking. "../evil.txt" would resolve to out/evil.txt, one level above the
				// target out/new.
				for (String name : new String[] { "top.txt", "dir/", "dir/sub/a.txt", "../evil.txt" }) {
					out.putNextEntry(new ZipEntry(name));
					out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
				}
			}
			File target = new File(tmp.toFile(), "out/new");
			ImportUtil.unZipFile(zip, target.getPath());
			assertEquals("top.txt", Files.readString(new File(target, "top.txt").toPath()));
			assertEquals("dir/sub/a.txt", Files.readString(new File(target, "dir/sub/a.txt").toPath()));
			assertFalse(new File(target.getParentFile(), "evil.txt").exists());
		} finally {
			// Reverse order deletes the deepest paths first, so every directory is empty when its
			// turn comes.
			Files.walk(tmp).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
