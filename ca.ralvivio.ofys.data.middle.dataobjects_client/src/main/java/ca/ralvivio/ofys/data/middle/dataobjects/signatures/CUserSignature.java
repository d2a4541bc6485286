/*
 * Carries one user signature's id, owner and label between server and client. The fields are
 * public and are also reachable through the getters and setters, so both routes read and write the
 * same values.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.signatures;

import java.io.Serializable;

/**
 * One signature (full or initials) of a user, as stored on the server: its id, the user it
 * belongs to and the label shown with it in the e-forms.
 */
public class CUserSignature implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Integer id;
    public Integer idUser;
    public String label;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
