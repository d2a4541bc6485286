/*
 * Serializable holder for one record of the SQL directory service: its id, anchor id and author
 * id, in public fields.
 */
package ca.ralvivio.ofys.data.dataaccess.sqldir;

import java.io.Serializable;

/**
 * A record of the SQL directory service (JSON, resource sqldirdata). The program only passes it
 * through; the fields are the ones its queries filter on (id, idAnchor, authors).
 */
public class SqlDirectoryData implements Serializable {
  private static final long serialVersionUID = 1L;

  public Integer id;
  public Integer idAnchor;
  public Integer idAuthor;
}
