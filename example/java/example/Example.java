package example;

import java.io.File;

/**
 * The host's part, and no more: builds stand-in devices, calls each native family on input it
 * makes, and prints what comes back. The composite display runs in a second process, as the
 * display system is set up once a process.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("composite")) {
			CompositeJobs.run();
			return;
		}
		MemoryJobs.run();
		DisplayJobs.run();
		FontJobs.run();
		MaskJobs.run();
		DisplayJobs.writeScreen("screen.png");
		TextDisplayJobs.run();
		IoJobs.run();
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Example.class.getName(), "composite").inheritIO().start();
		System.exit(second.waitFor());
	}
}
