/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Medication implements Serializable {
	public Code code;
	public Code formCode;
	public Code packageContainerFormCode;
	public String name;
	public String description;
	public String expirationTime;
	public String lotNumberText;
	public ArrayList<Ingredient> ingredients;
	public Quantity packageQuantity;
}
