/*
 * Serializable bag of per-user dashboard counters with no behaviour: most counters are nullable
 * Integer fields, each usually paired with an Integer array with an _id suffix holding the
 * matching record ids. Every field is public and is set and read directly by other code, and
 * renaming or retyping one changes the Java serialized form.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;
import java.util.List;

public final class XUserDashboardCounts implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These three counts have no id arrays, unlike most counters below.
	 */
	public Integer rv_am;
	public Integer rv_pm;
	public Integer rv_soir;

	public Integer enc_term;
	public Integer[] enc_term_id;

	/**
	 * The id arrays for enc_rev and enc_edits are declared apart from their counts; every field
	 * without an initializer stays null until set.
	 */
	public Integer[] enc_rev_id;

	public Integer[] enc_edits_id;

	public Integer enc_rev;
	public Integer enc_edits;


	public Integer saf_prer;
	public Integer[] saf_prer_id;

	public Integer saf_compl;
	public Integer[] saf_compl_id;

	public Integer saf_valid;
	public Integer[] saf_valid_id;


	public Integer lab_see;
	public Integer lab_regl;
	public Integer[] lab_see_id;
	public Integer[] lab_regl_id;

	public Integer doc_see;
	public Integer doc_regl;
	public Integer[] doc_see_id;
	public Integer[] doc_regl_id;

	public Integer mail_new;
	public Integer[] mail_new_id;

	public Integer mail_urg;
	public Integer[] mail_urg_id;


	public Integer msg_new;
	public Integer[] msg_new_id;

	public Integer msg_inbox;
	public Integer[] msg_inbox_id;

	public Integer msg_urg;
	public Integer[] msg_urg_id;

	public Integer fax_sent;
	public Integer[] fax_sent_id;

	public Integer fax_inprog;
	public Integer[] fax_inprog_id;

	public Integer fax_err;
	public Integer[] fax_err_id;

	public Integer crds_red;
	public Integer[] crds_red_id;

	/**
	 * Task counters come in triples: the plain name, a _group variant and a _total variant, each
	 * with its own id array.
	 */
	public Integer task_late;
	public Integer[] task_late_id;

	public Integer task_late_group;
	public Integer[] task_late_group_id;

	public Integer task_late_total;
	/**
	 * Id arrays of the _total variants are named with _id_total rather than _total_id, so look
	 * them up by that pattern.
	 */
	public Integer[] task_late_id_total;

	public Integer task_tod;
	public Integer[] task_tod_id;

	public Integer task_tod_group;
	public Integer[] task_tod_group_id;

	public Integer task_tod_total;
	public Integer[] task_tod_id_total;

	public Integer task_sem;
	public Integer[] task_sem_id;

	public Integer task_sem_group;
	public Integer[] task_sem_group_id;

	public Integer task_sem_total;
	public Integer[] task_sem_id_total;


	public Integer task_sans;
	public Integer[] task_sans_id;

	public Integer task_sans_group;
	public Integer[] task_sans_group_id;

	public Integer task_sans_total;
	public Integer[] task_sans_id_total;

	public Integer task_sent_uncompleted;
	public Integer[] task_sent_uncompleted_id;

	public Integer task_sent_uncompleted_others;
	public Integer[] task_sent_uncompleted_others_id;

	public Integer task_sent_uncompleted_total;
	public Integer[] task_sent_uncompleted_id_total;

	public Integer task_sent_completed;
	public Integer[] task_sent_completed_id;

	public Integer task_sent_completed_others;
	public Integer[] task_sent_completed_others_id;

	public Integer task_sent_completed_total;
	public Integer[] task_sent_completed_id_total;

	public Integer task_received_completed;
	public Integer[] task_received_completed_id;

	public Integer task_received_completed_group;
	public Integer[] task_received_completed_group_id;

	public Integer task_received_completed_total;
	public Integer[] task_received_completed_id_total;

	public Integer task_urg;
	public Integer[] task_urg_id;

	public Integer task_urg_group;
	public Integer[] task_urg_group_id;

	public Integer task_urg_total;
	public Integer[] task_urg_id_total;

	public Integer task_ecr;
	public Integer[] task_ecr_id;

	public Integer task_ecr_group;
	public Integer[] task_ecr_group_id;

	public Integer task_ecr_total;
	public Integer[] task_ecr_id_total;

	public Integer task_note;
	public Integer[] task_note_id;

	public Integer task_note_group;
	public Integer[] task_note_group_id;

	public Integer task_note_total;
	public Integer[] task_note_id_total;

	public Integer task_stat1;
	public Integer[] task_stat1_id;

	public Integer task_stat1_group;
	public Integer[] task_stat1_group_id;

	public Integer task_stat1_total;
	public Integer[] task_stat1_id_total;

	public Integer task_stat2;
	public Integer[] task_stat2_id;

	public Integer task_stat2_group;
	public Integer[] task_stat2_group_id;

	public Integer task_stat2_total;
	public Integer[] task_stat2_id_total;


	public Integer task_stat3;
	public Integer[] task_stat3_id;

	public Integer task_stat3_group;
	public Integer[] task_stat3_group_id;

	public Integer task_stat3_total;
	public Integer[] task_stat3_id_total;


	public Integer task_stat4;
	public Integer[] task_stat4_id;

	public Integer task_stat4_group;
	public Integer[] task_stat4_group_id;

	public Integer task_stat4_total;
	public Integer[] task_stat4_id_total;

	/**
	 * Filter values are held both as an array and as an untyped list; Java serialization succeeds
	 * only if whatever the list holds is itself serializable.
	 */
	public String[] laboFilter;
	public List<?> lstLaboFilter;

	public String[] laboFollow;
	public List<?> lstLaboFollow;

	public Integer rappel;
	public Integer[] rappel_id;

	public Integer attente_du;
	public Integer[] attente_du_id;

	/**
	 * The only field with an initializer; it and rxvUrl have no paired id array.
	 */
	public int rxvLicence = 0;
	public String rxvUrl;

}
