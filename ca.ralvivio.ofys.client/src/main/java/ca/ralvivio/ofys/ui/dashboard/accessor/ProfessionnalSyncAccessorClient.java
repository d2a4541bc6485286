/*
 * Exposes professional lookups and saves to the dashboard by forwarding to the professional
 * accessor taken from the application at construction. Each ReturnObject payload is cast to the
 * expected type. Searches turn simple arguments into one of two criteria objects, web or local,
 * and send them through findWeb or find. Saves go through the parent class's shared save helper
 * with this accessor.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IProfessionnalAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalWebCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebSearchProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

import java.util.List;

public class ProfessionnalSyncAccessorClient extends AbstractDashboardAccessorClient {

	private IProfessionnalAccessor accessor;

	public ProfessionnalSyncAccessorClient() {
		this.accessor = Application.get().getDataAccessors().getProfessionnalAccessor();
	}

	public ReturnObject getNbPatientToReplaceProv(final Integer from) {
		return this.accessor.getNbPatientToReplaceProv(from);
	}

	public ReturnObject doPatientToReplaceProv(final Integer from, final Integer to) {
		return this.accessor.doPatientToReplaceProv(from, to);
	}

	public List<XProfessionnalType> findProfessionnalTypeInUse() {
		ReturnObject response;
		response = accessor.findProfessionnalTypeInUse();
		return (List<XProfessionnalType>) response.getObj();

	}

	/**
	 * The boolean given to the accessor selects the variant. True here yields an
	 * XBaseProfessionnal, while getById and getByIdPerson pass false and cast to XProfessionnal.
	 */
	public XBaseProfessionnal getBaseById(final Integer id) {
		final ReturnObject r = this.accessor.getProfessionnal(id, true);
		return (XBaseProfessionnal) r.getObj();
	}

	public XBaseProfessionnal getBaseByIdPerson(final Integer idPerson) {
		final ReturnObject r = this.accessor.getProfessionnalByIdPerson(idPerson, true);
		return (XBaseProfessionnal) r.getObj();
	}

	public XProfessionnal getById(final Integer id) {
		final ReturnObject r = this.accessor.getProfessionnal(id, false);
		return (XProfessionnal) r.getObj();
	}

	public XProfessionnal getByIdPerson(final Integer idPerson) {
		final ReturnObject r = this.accessor.getProfessionnalByIdPerson(idPerson, false);
		return (XProfessionnal) r.getObj();
	}

	public List<XBaseProfessionnal> findProfessional(final String name, final Integer type, final boolean web,
			final Boolean isActive, final boolean returnOneOrNone, final XWebSearchProvince webProvince) {
		// On the web path only the name, province and one-or-none flag are sent; type and isActive
		// are ignored.
		if (web) {
			final XProfessionnalWebCriteria c = new XProfessionnalWebCriteria();
			c.nameOrCode = name;
			c.webProvince = webProvince;
			c.returnOneOrNone = returnOneOrNone;
			return findWeb(c);
		}
		final XProfessionnalCriteria c = new XProfessionnalCriteria();
		c.nameOrCode = name;
		c.isActive = isActive;
		c.returnOneOrNone = returnOneOrNone;
		// A null type becomes -1, which matches none of the codes below, so both flags end up
		// false. For example, type 4 gives isTreating true and useAppointment false, while type 1
		// or 0 sets both to true.
		final int t = type != null ? type : -1;
		c.isTreating = t == 1 || t == 0 || t == 4 || t == 8 || t == 2;
		c.useAppointment = t == 1 || t == 0;
		c.isActive = isActive;
		return find(c);
	}

	public List<XBaseProfessionnal> find(final XProfessionnalCriteria c) {
		return (List<XBaseProfessionnal>) accessor.find(c).getObj();

	}

	public List<XBaseProfessionnal> findWeb(final XProfessionnalWebCriteria c) {
		return (List<XBaseProfessionnal>) accessor.find(c).getObj();

	}

	/**
	 * Hands this client's accessor to the parent's save so the object is stored through the
	 * professional accessor.
	 */
	public ReturnObject save(final IDataObject dataObject, final boolean askQuestion) {
		return super.save(dataObject, askQuestion, this.accessor);
	}
}
