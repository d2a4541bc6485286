/*
 * Bundles a Cumul, a Chapter and a Result into one object through public fields, with no logic of
 * its own.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.labo.getcumul.Chapter;
import ca.ralvivio.dsq.domain.labo.getcumul.Cumul;
import ca.ralvivio.dsq.domain.labo.getcumul.Result;

public class LaboResultDSQFlat {
	
	public Cumul cumul;
	public Chapter chapter;
	public Result result;
	
	

}
