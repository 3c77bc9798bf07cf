/*
 * JUnit tests of InstallUtils, each against a fresh temporary folder: a jar is copied through a
 * file URL and expanded, version folders are listed, shell commands are judged by exit code, and a
 * folder tree is deleted.
 */
package com.syratec.jnlpinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesTheJarAndExpandsItsEntriesUnderDestDir() throws Exception {
        File jar = tmp.newFile("payload.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("lib/control.ocx"));
            out.write("ocx".getBytes("UTF-8"));
        }
        // Neither apps nor phone-2.1 exists yet, so installPackages must create both through
        // mkdirs before copying.
        String dest = new File(tmp.getRoot(), "apps/phone-2.1").getPath();

        InstallUtils.installPackages("payload.jar", dest, jar.toURI().toURL().toString());
        assertTrue(InstallUtils.isAlreadyInstalled("payload.jar", dest));
        // The jar is expanded into the folder that holds it; the entry lib/control.ocx needs lib
        // created from the entry's parent folder.
        InstallUtils.expandJarFile(dest + File.separator + "payload.jar", dest);

        assertEquals("ocx", new String(Files.readAllBytes(new File(dest, "lib/control.ocx").toPath()), "UTF-8"));
    }

    @Test
    public void listsTheInstalledVersionsBesideDestDirOnly() throws Exception {
        File current = tmp.newFolder("phone-2.1");
        File old = tmp.newFolder("phone_1.0");
        tmp.newFolder("other");
        tmp.newFile("phone.txt");

        // The prefix is phone-2.1 with the trailing run of digits, dots, dashes and underscores
        // removed, so phone; phone_1.0 matches, other does not, and phone.txt is skipped as a
        // file.
        String[] dirs = InstallUtils.listNeighborSoftphoneDirectories(current.getPath());
        Arrays.sort(dirs);

        assertArrayEquals(new String[] {current.getPath(), old.getPath()}, dirs);
        // The parent folder none is missing, so listFiles returns null and the result is an empty
        // array.
        assertEquals(0, InstallUtils.listNeighborSoftphoneDirectories(tmp.getRoot() + "/none/phone").length);
    }

    @Test
    public void registerOCXIsTrueOnlyOnExitCodeZero() throws Exception {
        String dir = tmp.getRoot().getPath();
        // The shell keeps the quoted name as one argument, and test -f exits 1 until the file
        // exists.
        assertFalse(InstallUtils.registerOCX("test -f", "\"a file\"", dir));
        tmp.newFile("a file");
        assertTrue(InstallUtils.registerOCX("test -f", "\"a file\"", dir));
        // A missing working directory makes start throw, which is caught and returned as false
        // even though true exits with 0.
        assertFalse(InstallUtils.registerOCX("true", "", dir + "/missing"));
    }

    @Test
    public void deleteDirRemovesTheWholeTree() throws Exception {
        File root = tmp.newFolder("phone-2.1");
        new File(root, "a/b").mkdirs();
        new File(root, "a/b/c.ocx").createNewFile();

        // Children are deleted before their folder (c.ocx, b, a, then the root), since File.delete
        // does nothing to a folder that still has entries.
        InstallUtils.deleteDir(root.getPath());

        assertFalse(root.exists());
    }
}
