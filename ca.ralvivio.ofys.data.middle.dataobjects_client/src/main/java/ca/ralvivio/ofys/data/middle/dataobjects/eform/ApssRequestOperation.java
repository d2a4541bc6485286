/*
 * Maps each operation to the label text it is matched by.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

public enum ApssRequestOperation {
	join_files("Enregistrer"),
	cancel("Annuler")
	;
	public final String value;

	private ApssRequestOperation(String value) {
		this.value = value;
	}
	
	/**
	 * An instance method, so it needs a constant to call on; a null or unmatched value throws.
	 */
	public ApssRequestOperation fromValue(String value) throws Exception {
		for(ApssRequestOperation v : values()) {
			if (v.value.equals(value)) {
				return v;
			}
		}
		throw new Exception("Invalid ApssRequestOperation " + value);
	}
	
}
