package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;

/**
 * The Class NullXBaseProfessionnal.
 */
public final class NullXBaseProfessionnal extends XBaseProfessionnal {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new null base professionnal.
     */
    public NullXBaseProfessionnal() {
        // Placeholder professional with no id, empty text and appointments allowed.
        super();
        setId(null);
        setIsDeleted(Boolean.FALSE);
        setText(""); //$NON-NLS-1$
        setUseAppointment(Boolean.TRUE);
    }

    @Override
    public Integer getId() {
        // Always null, even if setId is later called with a value.
        return null;
    }

    public String getSearchText() {
        return ""; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return ""; //$NON-NLS-1$
    }

}
