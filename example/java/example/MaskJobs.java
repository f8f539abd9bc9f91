package example;

public class MaskJobs {

	public static void run() throws Exception {
	}
}
