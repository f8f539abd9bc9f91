package example;

public class FontJobs {

	public static void run() throws Exception {
	}
}
