package com.syratec.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class Log {

    /**
     * Configures log4j from log4j.properties when the class loader finds one. Otherwise the root
     * logger logs at INFO to the console and to name.log in the temporary folder.
     */
    public static void configureDefaultLogging(ClassLoader loader, String name) {
        URL config = loader.getResource("log4j.properties");
        if (config != null) {
            PropertyConfigurator.configure(config);
            return;
        }
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        root.setLevel(Level.INFO);
        Layout layout = new PatternLayout("%d %-5p %c - %m%n");
        root.addAppender(new ConsoleAppender(layout));
        String logFile = new File(System.getProperty("java.io.tmpdir"), name + ".log").getPath();
        try {
            root.addAppender(new FileAppender(layout, logFile));
        } catch (IOException e) {
            root.warn("Couldn't open log file " + logFile, e);
        }
    }
}
