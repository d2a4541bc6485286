import ca.ralvivio.util1.date.LocalDate;

public class Md5FromFile {

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// Prints the UTC epoch milliseconds of today's date moved back two years.
		Long l = LocalDate.today().plusYear(-2).toTimeInMillisUTC();
		System.out.println(l);
	}
}
