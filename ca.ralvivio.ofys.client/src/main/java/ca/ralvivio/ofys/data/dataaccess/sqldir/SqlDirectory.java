/*
 * Serializable holder for one directory of the SQL directory service: its id and name, in public
 * fields.
 */
package ca.ralvivio.ofys.data.dataaccess.sqldir;

import java.io.Serializable;

/**
 * A directory of the SQL directory service (JSON, resource sqldir). The program only passes it
 * through; the fields are the ones its queries name ("f=id,name").
 */
public class SqlDirectory implements Serializable {
  private static final long serialVersionUID = 1L;

  public Integer id;
  public String name;
}
