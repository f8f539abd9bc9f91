package example;

public class CompositeJobs {

	public static void run() throws Exception {
	}
}
