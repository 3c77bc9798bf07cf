package com.syratec.jnlpinstaller;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class InstallUtils {

    public static boolean isAlreadyInstalled(String file, String dir) {
        return new File(dir, file).exists();
    }

    /**
     * Creates destDir with its parents and copies what the URL points at to destDir/file.
     */
    public static void installPackages(String file, String destDir, String url) throws Exception {
        new File(destDir).mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, new File(destDir, file).toPath());
        }
    }

    /**
     * Writes every entry of the jar under destDir, creating its folders.
     */
    public static void expandJarFile(String jarPath, String destDir) throws Exception {
        try (JarFile jar = new JarFile(jarPath)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = jar.getInputStream(entry)) {
                    Files.copy(in, target.toPath());
                }
            }
        }
    }

    /**
     * Runs command followed by ocxFile through the system shell in dir, so that the quotes in
     * them hold. True only when the command exits with 0.
     */
    public static boolean registerOCX(String command, String ocxFile, String dir) {
        String line = command + " " + ocxFile;
        String[] shell = System.getProperty("os.name").startsWith("Windows")
                ? new String[] {"cmd", "/c", line} : new String[] {"sh", "-c", line};
        try {
            Process process = new ProcessBuilder(shell).directory(new File(dir)).inheritIO().start();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The folders beside destDir, itself included, whose names start with its name less the
     * trailing version characters: these are the installed versions.
     */
    public static String[] listNeighborSoftphoneDirectories(String destDir) {
        File dest = new File(destDir);
        String prefix = dest.getName().replaceAll("[0-9._-]+$", "");
        List<String> dirs = new ArrayList<String>();
        File[] siblings = dest.getParentFile().listFiles();
        if (siblings != null) {
            for (File sibling : siblings) {
                if (sibling.isDirectory() && sibling.getName().startsWith(prefix)) {
                    dirs.add(sibling.getPath());
                }
            }
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteDir(String dir) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        new File(dir).delete();
    }
}
