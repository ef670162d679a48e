package wizard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for exporting a project folder as a template archive.
 */
public class FileTool {

    /**
     * Writes "&lt;folder&gt;.&lt;type&gt;" beside the folder, holding the folder's content with
     * entry names relative to it ("src/", "src/main.c", ".project"), so the archive unpacks straight
     * into a project folder.
     */
    public static void compress(String folder, String type) throws IOException {
        File root = new File(folder);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(folder + "." + type))) { //$NON-NLS-1$
            addEntries(out, root, ""); //$NON-NLS-1$
        }
    }

    private static void addEntries(ZipOutputStream out, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                out.putNextEntry(new ZipEntry(name + "/")); //$NON-NLS-1$
                out.closeEntry();
                addEntries(out, file, name + "/"); //$NON-NLS-1$
            } else {
                out.putNextEntry(new ZipEntry(name));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }

    /**
     * Deletes the folder with everything in it; a missing path is left alone.
     */
    public static void deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getAbsolutePath());
            }
        }
        file.delete();
    }
}
