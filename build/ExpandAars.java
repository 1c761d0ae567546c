import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin as `java build/ExpandAars.java AARDIR CLASSESDIR [RESDIR]`):
 * Maven leaves .aar files off the classpath, so the classes.jar and libs/*.jar of every AAR in AARDIR
 * are unpacked into CLASSESDIR, and, when RESDIR is given, each AAR's res/ goes to RESDIR/NAME/res for aapt.
 */
public class ExpandAars {
	public static void main(String[] args) throws IOException {
		File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
		// listFiles returns null when AARDIR is missing or is not a directory, and then nothing is
		// written.
		if (aars == null) return;
		for (File aar : aars) {
			// Only a trailing ".aar" is removed, so "foo.aar" puts its resources under
			// RESDIR/foo/res.
			String name = aar.getName().replaceAll("\\.aar$", "");
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(aar))) {
				for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
					String n = e.getName();
					if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
						// The wrapper reads this entry's bytes as a nested jar. It is left
						// unclosed because closing it would also close the AAR stream.
						unzip(new ZipInputStream(in), Paths.get(args[1]));
					} else if (args.length > 2 && n.startsWith("res/") && !e.isDirectory()) {
						write(in, Paths.get(args[2], name).resolve(n));
					}
				}
			}
		}
	}

	static void unzip(ZipInputStream jar, Path out) throws IOException {
		for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
			// Files.write truncates existing files, so a class found in two jars keeps the copy
			// unpacked last.
			if (!e.isDirectory()) write(jar, out.resolve(e.getName()));
		}
	}

	static void write(InputStream in, Path to) throws IOException {
		Files.createDirectories(to.getParent());
		Files.write(to, in.readAllBytes());
	}
}
