/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public interface IProvider extends Serializable {

	Code getCode();

	String getFirstName();

	String getLastName();

	NIU_I getNIU_I();

	NIU getNIU_COLLEGE();
}
