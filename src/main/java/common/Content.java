package common;

/** The study sections in menu order: lStudy1..lStudy7, then lStudy1b. Options fills the titles. */
public class Content {
	/**
	 * Index i holds the title of the section whose resource is resourceIds[i].
	 */
	public static String[] titles = new String[8];
	public static String[] resourceIds = { "study1", "study2", "study3", "study4", "study5",
			"study6", "study7", "study1b" };
}
