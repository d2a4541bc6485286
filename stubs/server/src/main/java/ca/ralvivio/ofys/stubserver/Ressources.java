/*
 * Stand-in for the clinic's records server (not part of this program): the billable resources
 * (services with their definitions and priced data), sectors and taxes, and the services billed to
 * patients with their bills and payments. Held in memory per client, seeded from the seed file's
 * "ressources"; save stores (new records and their parts get ids, a new bill its number and
 * totals, an existing record is replaced), delete marks a record deleted, the finds read what is
 * stored. Answers are copies taken under the client's lock; the patient is attached on request
 * (fillPatient). The financial report sums the stored bills of a period by product or by tax; a
 * bill sent by e-mail is not mailed: the sending is kept in the patient's history (Appointments).
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.today;
import static ca.ralvivio.ofys.stubserver.Records.zone;
import static ca.ralvivio.ofys.stubserver.Records.plain;
import static ca.ralvivio.ofys.stubserver.Records.isBlank;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceDataTaxe;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XReportProduct;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDefData;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

final class Ressources implements Part
{
	/** The seed file's "ressources". */
	static final class Seed
	{
		List<SeedSecteur> secteurs = new ArrayList<>();
		List<SeedTaxe> taxes = new ArrayList<>();
		List<SeedRessource> ressources = new ArrayList<>();
		List<SeedBilling> billings = new ArrayList<>();
	}

	static final class SeedSecteur
	{
		int id;
		String client;
		String nameFr;
		String nameEn;
		String note;
	}

	/** A tax: its parts (e.g. GST, QST) with their rates; dates are yyyyMMdd. */
	static final class SeedTaxe
	{
		int id;
		String client;
		String code;
		String debut;
		String fin = "99999999";
		List<SeedTaxePart> parts = new ArrayList<>();
	}

	static final class SeedTaxePart
	{
		String nameFr;
		String nameEn;
		BigDecimal taux;
	}

	/** A resource; payers are XResponsablePmt names. */
	static final class SeedRessource
	{
		int id;
		String client;
		String code;
		String nameFr;
		String nameEn;
		List<String> payers = new ArrayList<>();
		List<SeedDef> defs = new ArrayList<>();
	}

	/** A definition (price list) of a resource: valid from debut to fin (yyyyMMdd), its tax by id, its service types. */
	static final class SeedDef
	{
		int id;
		String nameFr;
		String nameEn;
		String debut;
		String fin = "99999999";
		Integer taxe;
		List<String> types = new ArrayList<>();
		List<SeedData> datas = new ArrayList<>();
	}

	/** A priced line of a definition: base price plus price per unit (XRessourceUnit name), in a sector. */
	static final class SeedData
	{
		int id;
		String nameFr;
		String nameEn;
		BigDecimal base = BigDecimal.ZERO;
		BigDecimal perUnit = BigDecimal.ZERO;
		String unit = "ITEM";
		Integer secteur;
		Integer professional;
	}

	/** A service given to a patient (the data line by id); times are instants; with a bill, billed. */
	static final class SeedBilling
	{
		int id;
		String client;
		int patient;
		int data;
		String start;
		String end;
		Integer professional;
		Integer site;
		SeedBill bill;
	}

	static final class SeedBill
	{
		int id;
		int number;
		String date;
	}

	/** One client's records, by id. */
	private static final class Store
	{
		final Map<Integer, XSecteur> secteurs = new TreeMap<>();
		final Map<Integer, XTaxeDef> taxes = new TreeMap<>();
		final Map<Integer, XRessource> ressources = new TreeMap<>();
		final Map<Integer, XBillingRessource> billings = new TreeMap<>();
		final Map<Integer, XBilledRessource> bills = new TreeMap<>();
	}

	private static final BigDecimal ZERO = BigDecimal.ZERO;

	private final Patients patients;
	private final Appointments appointments;
	private final Map<String, Store> byClient = new ConcurrentHashMap<>();
	/** Ids of every record and part of this kind of records. */
	private final AtomicInteger nextId = new AtomicInteger(1);

	Ressources(final JsonObject seed, final Patients patients, final Appointments appointments)
	{
		this.patients = patients;
		this.appointments = appointments;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedSecteur x : s.secteurs)
		{
			final XSecteur secteur = new XSecteur();
			secteur.initialize();
			secteur.id = seen(x.id);
			secteur.nameFr = x.nameFr;
			secteur.nameEn = x.nameEn;
			secteur.note = x.note == null ? "" : x.note;
			secteur.setVersion(1);
			secteur.setNeutral();
			store(x.client).secteurs.put(secteur.id, secteur);
		}
		for (final SeedTaxe x : s.taxes)
		{
			final XTaxeDef taxe = new XTaxeDef();
			taxe.initialize();
			taxe.id = seen(x.id);
			taxe.code = x.code;
			taxe.debut = x.debut;
			taxe.fin = x.fin;
			for (final SeedTaxePart p : x.parts)
			{
				final XTaxeDefData part = new XTaxeDefData();
				part.initialize();
				part.nameFr = p.nameFr;
				part.nameEn = p.nameEn;
				part.taux = p.taux;
				taxe.lstTaxeDefData.add(part);
			}
			taxe.setVersion(1);
			settle(taxe);
			store(x.client).taxes.put(taxe.id, taxe);
		}
		for (final SeedRessource x : s.ressources)
		{
			settle(fromSeed(x, store(x.client)));
		}
		for (final SeedBilling x : s.billings)
		{
			seedBilling(x, store(x.client));
		}
	}

	/** One call of RessourceAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "RessourceAccessor/save":
				return save(session, Records.object(body, "dataObject"));
			case "RessourceAccessor/delete":
				return delete(session, Records.object(body, "dataObject"));
			case "RessourceAccessor/getAllSecteurs":
				return ok(secteurs(session));
			case "RessourceAccessor/getAllTaxes":
				return ok(taxes(session, new XTaxeCriteria(), false));
			case "RessourceAccessor/getTaxeByCriteria":
				return ok(taxes(session, (XTaxeCriteria) Records.object(body, "dataObject"), false));
			case "RessourceAccessor/getActiveTaxeByDate":
				final XTaxeCriteria byDate = new XTaxeCriteria();
				final Integer date = Records.integer(body, "date");
				byDate.date = date == null ? today(session) : date;
				return ok(taxes(session, byDate, true));
			case "RessourceAccessor/getRessourceByCriteria":
				return ok(ressources(session, (XRessourceCriteria) Records.object(body, "dataObject")));
			case "RessourceAccessor/getRessourceDefDataByCriteria":
				return ok(datas(session, (XRessourceCriteria) Records.object(body, "dataObject")));
			case "RessourceAccessor/getAllRessourceDefData":
				return ok(datas(session, new XRessourceCriteria()));
			case "RessourceAccessor/getBillingRessourceByCriteria":
				return ok(billings(session, (XBillCriteria) Records.object(body, "dataObject")));
			case "RessourceAccessor/getBilledRessourceByCriteria":
				return ok(bills(session, (XBillCriteria) Records.object(body, "dataObject")));
			case "RessourceAccessor/getFinancialReportByCriteria":
				return report(session, (XBillCriteria) Records.object(body, "dataObject"));
			case "RessourceAccessor/sendByEmailBilledRessource":
				return sendByEmail(session, Records.string(body, "dest"), Records.object(body, "dataObject"), Records.integer(body, "idPat"));
			default:
				return null;
		}
	}

	/**
	 * The sectors and taxes of the client for the combo lists (types XSecteur.type and
	 * XTaxeDef.type) that RessourcePlugin caches at login; null for any other type.
	 */
	ArrayList<Serializable> completionItems(final XSession session, final String type)
	{
		if (XSecteur.type.equals(type))
		{
			return new ArrayList<>(secteurs(session));
		}
		if (XTaxeDef.type.equals(type))
		{
			return new ArrayList<>(taxes(session, new XTaxeCriteria(), false));
		}
		return null;
	}

	// ---------------------------------------------------------------- save and delete

	/**
	 * Stores one record (a resource from its editor, a service from the dashboard) or a container
	 * of them (the sector and tax editors send all theirs; the billing window the services, the
	 * new bills or the bills with their payments) and answers the stored form in the same shape;
	 * a container keeps each item's tag, by which the billing window matches them back. A
	 * service marked deleted is removed and left out of the answer.
	 */
	private ReturnObject save(final XSession session, final Object sent)
	{
		final Store s = store(session);
		synchronized (s)
		{
			try
			{
				if (sent instanceof XObjectContainer)
				{
					final XObjectContainer saved = new XObjectContainer();
					for (final IMinimalEditableDataObject item : ((XObjectContainer) sent).getObjects())
					{
						final EditableDataObject one = saveOne(session, s, item);
						if (one != null)
						{
							saved.add(one);
						}
					}
					return ok(copy(saved));
				}
				final EditableDataObject one = saveOne(session, s, sent);
				return one == null ? ok(null) : ok(copy(one));
			}
			catch (final IllegalArgumentException e)
			{
				return error(e.getMessage());
			}
		}
	}

	private EditableDataObject saveOne(final XSession session, final Store s, final Object item)
	{
		if (item instanceof XSecteur)
		{
			final XSecteur x = (XSecteur) item;
			x.id = idOf(x.id);
			x.setVersion(next(x.getVersion()));
			x.setNeutral();
			s.secteurs.put(x.id, x);
			return x;
		}
		if (item instanceof XTaxeDef)
		{
			final XTaxeDef x = (XTaxeDef) item;
			x.id = idOf(x.id);
			x.setVersion(next(x.getVersion()));
			settle(x);
			s.taxes.put(x.id, x);
			return x;
		}
		if (item instanceof XRessource)
		{
			final XRessource x = (XRessource) item;
			x.id = idOf(x.id);
			x.setVersion(next(x.getVersion()));
			settle(x);
			s.ressources.put(x.id, x);
			return x;
		}
		if (item instanceof XBillingRessource)
		{
			return saveBilling(s, (XBillingRessource) item, true);
		}
		if (item instanceof XBilledRessource)
		{
			return saveBill(s, (XBilledRessource) item);
		}
		throw new IllegalArgumentException("Not a resource record: " + (item == null ? null : item.getClass().getName()));
	}

	/**
	 * Stores a service: it and its price lines and their taxes get ids, its patient is kept by id
	 * only. When it belongs to a stored bill (linkBill), the bill holds this version of it.
	 */
	private XBillingRessource saveBilling(final Store s, final XBillingRessource x, final boolean linkBill)
	{
		if (ModificationStatusManager.deleted.contains(x.getModificationStatus()))
		{
			if (x.id != null)
			{
				final XBillingRessource old = s.billings.remove(x.id);
				if (old != null && old.billedRessource != null)
				{
					old.billedRessource.lstBillingRessource.removeIf(b -> x.id.equals(b.id));
				}
			}
			return null;
		}
		x.id = idOf(x.id);
		if (x.patient != null)
		{
			x.idPatientAnchor = x.patient.getId();
			x.patient = null;
		}
		if (x.ressourceDefData != null)
		{
			x.idRessourceDefData = x.ressourceDefData.getId();
		}
		for (final Iterator<XBillingRessourceData> i = x.billingRessourceDatas.iterator(); i.hasNext();)
		{
			final XBillingRessourceData line = i.next();
			if (ModificationStatusManager.deleted.contains(line.getModificationStatus()))
			{
				i.remove();
				continue;
			}
			line.id = idOf(line.id);
			line.billingRessource = x;
			for (final Iterator<XBillingRessourceDataTaxe> t = line.billingRessourceDataTaxes.iterator(); t.hasNext();)
			{
				final XBillingRessourceDataTaxe taxe = t.next();
				if (ModificationStatusManager.deleted.contains(taxe.getModificationStatus()))
				{
					t.remove();
					continue;
				}
				taxe.id = idOf(taxe.id);
				taxe.billingRessourceData = line;
				taxe.setNeutral();
			}
			line.setNeutral();
		}
		if (linkBill && x.billedRessource != null && x.billedRessource.id != null && s.bills.containsKey(x.billedRessource.id))
		{
			final XBilledRessource bill = s.bills.get(x.billedRessource.id);
			x.billedRessource = bill;
			bill.lstBillingRessource.removeIf(b -> x.id.equals(b.id));
			bill.lstBillingRessource.add(x);
		}
		x.setVersion(next(x.getVersion()));
		x.setNeutral();
		s.billings.put(x.id, x);
		return x;
	}

	/**
	 * Stores a bill with its services and payments. A new bill gets the client's next number and
	 * its totals before and of taxes worked out from its lines (the billing window sends only the
	 * grand total and balance, which are kept).
	 */
	private XBilledRessource saveBill(final Store s, final XBilledRessource x)
	{
		final boolean isNew = x.id == null;
		x.id = idOf(x.id);
		if (x.patient != null)
		{
			x.idPatientAnchor = x.patient.getId();
			x.patient = null;
		}
		for (final Iterator<XBillingRessource> i = x.lstBillingRessource.iterator(); i.hasNext();)
		{
			final XBillingRessource b = i.next();
			b.billedRessource = x;
			if (saveBilling(s, b, false) == null)
			{
				i.remove();
			}
		}
		for (final Iterator<XBilledRessourcePaid> i = x.lstBilledRessourcePaid.iterator(); i.hasNext();)
		{
			final XBilledRessourcePaid paid = i.next();
			if (ModificationStatusManager.deleted.contains(paid.getModificationStatus()))
			{
				i.remove();
				continue;
			}
			paid.id = idOf(paid.id);
			paid.billedRessource = x;
			paid.setNeutral();
		}
		if (isNew)
		{
			x.noFacture = s.bills.values().stream().mapToInt(b -> b.noFacture == null ? 0 : b.noFacture).max().orElse(0) + 1;
			totals(x);
		}
		x.setVersion(next(x.getVersion()));
		x.setNeutral();
		s.bills.put(x.id, x);
		return x;
	}

	/**
	 * The bill's totals by the billing window's rule: each line not deleted counts its price less
	 * its discount (a fraction of the price), and each positive tax rate adds that share of it;
	 * the grand total is rounded to the cent. An absent grand total or balance is filled in.
	 */
	private static void totals(final XBilledRessource bill)
	{
		BigDecimal preTaxe = ZERO;
		BigDecimal taxes = ZERO;
		for (final XBillingRessource b : bill.lstBillingRessource)
		{
			for (final XBillingRessourceData line : b.billingRessourceDatas)
			{
				if (Boolean.TRUE.equals(line.isDeleted))
				{
					continue;
				}
				final BigDecimal prix = line.prix == null ? ZERO : line.prix;
				final BigDecimal net = line.escompte != null && ZERO.compareTo(line.escompte) < 0 ? prix.subtract(prix.multiply(line.escompte)) : prix;
				for (final XBillingRessourceDataTaxe t : line.billingRessourceDataTaxes)
				{
					if (t.taux != null && ZERO.compareTo(t.taux) < 0)
					{
						taxes = taxes.add(net.multiply(t.taux));
					}
				}
				preTaxe = preTaxe.add(net);
			}
		}
		bill.totalPreTaxe = preTaxe.setScale(2, RoundingMode.HALF_UP);
		bill.totalTaxe = taxes.setScale(2, RoundingMode.HALF_UP);
		if (bill.grandTotal == null || ZERO.compareTo(bill.grandTotal) == 0)
		{
			bill.grandTotal = preTaxe.add(taxes).setScale(2, RoundingMode.HALF_UP);
		}
		if (bill.solde == null)
		{
			bill.solde = bill.grandTotal;
		}
	}

	/**
	 * The editors' Delete: a resource, sector or tax is kept, marked deleted; a service not yet
	 * billed is removed. Anything else, or what is not stored, is refused.
	 */
	private ReturnObject delete(final XSession session, final Object sent)
	{
		final Store s = store(session);
		synchronized (s)
		{
			final Integer id = sent instanceof EditableDataObject ? ((EditableDataObject) sent).getId() : null;
			if (id == null)
			{
				return error("Cannot delete " + sent);
			}
			if (sent instanceof XRessource && s.ressources.containsKey(id))
			{
				s.ressources.get(id).isDeleted = Boolean.TRUE;
				return ok(null);
			}
			if (sent instanceof XSecteur && s.secteurs.containsKey(id))
			{
				s.secteurs.get(id).isDeleted = Boolean.TRUE;
				return ok(null);
			}
			if (sent instanceof XTaxeDef && s.taxes.containsKey(id))
			{
				s.taxes.get(id).isDeleted = Boolean.TRUE;
				return ok(null);
			}
			if (sent instanceof XBillingRessource && s.billings.containsKey(id) && s.billings.get(id).billedRessource == null)
			{
				s.billings.remove(id);
				return ok(null);
			}
			return error("Cannot delete " + sent);
		}
	}

	/** As stored: parts the user removed are dropped, new parts get ids, every part knows its owner and is unchanged again. */
	private void settle(final XTaxeDef taxe)
	{
		for (final Iterator<XTaxeDefData> i = taxe.lstTaxeDefData.iterator(); i.hasNext();)
		{
			final XTaxeDefData part = i.next();
			if (ModificationStatusManager.deleted.contains(part.getModificationStatus()))
			{
				i.remove();
				continue;
			}
			part.id = idOf(part.id);
			part.taxeDef = taxe;
			part.setNeutral();
		}
		taxe.setNeutral();
	}

	private void settle(final XRessource ressource)
	{
		for (final Iterator<XRessourceDef> i = ressource.lstRessourceDef.iterator(); i.hasNext();)
		{
			final XRessourceDef def = i.next();
			if (ModificationStatusManager.deleted.contains(def.getModificationStatus()))
			{
				i.remove();
				continue;
			}
			def.id = idOf(def.id);
			def.ressource = ressource;
			for (final Iterator<XRessourceDefData> j = def.lstRessourceDefData.iterator(); j.hasNext();)
			{
				final XRessourceDefData data = j.next();
				if (ModificationStatusManager.deleted.contains(data.getModificationStatus()))
				{
					j.remove();
					continue;
				}
				data.id = idOf(data.id);
				data.ressourceDef = def;
				data.idRessourceDef = def.id;
				data.idSecteur = data.secteur == null ? null : data.secteur.getId();
				data.setNeutral();
			}
			def.setNeutral();
		}
		ressource.setNeutral();
	}

	// ---------------------------------------------------------------- finds

	/** Every sector of the client, deleted ones included (the editors hide them on request). */
	private ArrayList<XSecteur> secteurs(final XSession session)
	{
		final Store s = store(session);
		synchronized (s)
		{
			return copy(new ArrayList<>(s.secteurs.values()));
		}
	}

	/** The taxes with the id, starting with the code and in force on the date (dayFrom1970) when set; activeOnly drops deleted ones. */
	private ArrayList<XTaxeDef> taxes(final XSession session, final XTaxeCriteria criteria, final boolean activeOnly)
	{
		final XTaxeCriteria c = criteria == null ? new XTaxeCriteria() : criteria;
		final Store s = store(session);
		synchronized (s)
		{
			final ArrayList<XTaxeDef> found = new ArrayList<>();
			for (final XTaxeDef t : s.taxes.values())
			{
				if ((c.id == null || c.id.equals(t.id))
						&& (isBlank(c.code) || plain(t.code).startsWith(plain(c.code)))
						&& (c.date == null || inForce(t.debut, t.fin, c.date))
						&& (!activeOnly || !Boolean.TRUE.equals(t.isDeleted)))
				{
					found.add(t);
				}
			}
			return copy(found);
		}
	}

	/**
	 * The resources that meet every criterion set: id or favourites, not deleted (activeRess),
	 * each word of the name starting a word of its names or its code, its code starting with the
	 * code, a definition in force on the date, one of the payers, a definition of one of the
	 * service types, a line anchored to the professional. By name.
	 */
	private ArrayList<XRessource> ressources(final XSession session, final XRessourceCriteria criteria)
	{
		final XRessourceCriteria c = criteria == null ? new XRessourceCriteria() : criteria;
		final Store s = store(session);
		synchronized (s)
		{
			final ArrayList<XRessource> found = new ArrayList<>();
			for (final XRessource r : s.ressources.values())
			{
				if ((c.id == null || c.id.equals(r.id))
						&& (c.idsOfFavorites == null || c.idsOfFavorites.contains(r.id))
						&& (!Boolean.TRUE.equals(c.activeRess) || !Boolean.TRUE.equals(r.isDeleted))
						&& words(c.name, r.nameFr, r.nameEn, r.code)
						&& (isBlank(c.code) || plain(r.code).startsWith(plain(c.code)))
						&& (c.responsablePmt == null || c.responsablePmt.isEmpty() || intersects(r.responsablePmt, c.responsablePmt))
						&& r.lstRessourceDef.stream().anyMatch(d -> (c.date == null || inForce(d.tarifDebut, d.tarifFin, c.date))
								&& (c.serviceType == null || c.serviceType.isEmpty() || intersects(d.serviceType, c.serviceType))
								&& (c.idProfessionnalAnchor == null || d.lstRessourceDefData.stream().anyMatch(x -> c.idProfessionnalAnchor.equals(x.idProfessionnalAnchor))))
								|| r.lstRessourceDef.isEmpty() && c.date == null && c.serviceType == null && c.idProfessionnalAnchor == null)
				{
					found.add(r);
				}
			}
			found.sort(Comparator.comparing((XRessource r) -> plain(r.nameFr)).thenComparing(r -> r.id));
			return copy(found);
		}
	}

	/**
	 * The priced lines of the resources (what the billing window and its search field pick from),
	 * each with its definition and resource: id or favourites, line, definition and resource not
	 * deleted (activeDefData), resource not deleted (activeRess), each word of the name starting a
	 * word of the resource's, definition's or line's names or the resource code, the code starting
	 * the resource code, the definition in force on the date, the resource's payers, the
	 * definition's service types, the line's professional.
	 */
	private ArrayList<XRessourceDefData> datas(final XSession session, final XRessourceCriteria criteria)
	{
		final XRessourceCriteria c = criteria == null ? new XRessourceCriteria() : criteria;
		final Store s = store(session);
		synchronized (s)
		{
			final ArrayList<XRessourceDefData> found = new ArrayList<>();
			for (final XRessource r : s.ressources.values())
			{
				for (final XRessourceDef d : r.lstRessourceDef)
				{
					for (final XRessourceDefData x : d.lstRessourceDefData)
					{
						if ((c.id == null || c.id.equals(x.id))
								&& (c.idsOfFavorites == null || c.idsOfFavorites.contains(x.id))
								&& (!Boolean.TRUE.equals(c.activeDefData) || !Boolean.TRUE.equals(x.isDeleted) && !Boolean.TRUE.equals(d.isDeleted) && !Boolean.TRUE.equals(r.isDeleted))
								&& (!Boolean.TRUE.equals(c.activeRess) || !Boolean.TRUE.equals(r.isDeleted))
								&& words(c.name, r.nameFr, r.nameEn, r.code, d.nameFr, d.nameEn, x.nameFr, x.nameEn)
								&& (isBlank(c.code) || plain(r.code).startsWith(plain(c.code)))
								&& (c.date == null || inForce(d.tarifDebut, d.tarifFin, c.date))
								&& (c.responsablePmt == null || c.responsablePmt.isEmpty() || intersects(r.responsablePmt, c.responsablePmt))
								&& (c.serviceType == null || c.serviceType.isEmpty() || intersects(d.serviceType, c.serviceType))
								&& (c.idProfessionnalAnchor == null || c.idProfessionnalAnchor.equals(x.idProfessionnalAnchor)))
						{
							found.add(x);
						}
					}
				}
			}
			return copy(found);
		}
	}

	/**
	 * The services given that meet every criterion set: id, patient(s), professional, the line's
	 * sector, billed or not (idBilledNotNull), of that bill (idBilled), finished or in progress
	 * (isTermnated: finished = billed, or ended by now). Most recent first; the patient attached
	 * with fillPatient.
	 */
	private ArrayList<XBillingRessource> billings(final XSession session, final XBillCriteria criteria)
	{
		final XBillCriteria c = criteria == null ? new XBillCriteria() : criteria;
		final Store s = store(session);
		final long now = System.currentTimeMillis();
		final ArrayList<XBillingRessource> answer;
		synchronized (s)
		{
			final ArrayList<XBillingRessource> found = new ArrayList<>();
			for (final XBillingRessource b : s.billings.values())
			{
				final boolean billed = b.billedRessource != null;
				if ((c.id == null || c.id.equals(b.id))
						&& patientOf(c, b.idPatientAnchor)
						&& (c.idProfessionnalAnchor == null || c.idProfessionnalAnchor.equals(b.idProfessionnalAnchor))
						&& (c.idSecteur == null || b.ressourceDefData != null && c.idSecteur.equals(b.ressourceDefData.idSecteur))
						&& (c.idBilledNotNull == null || c.idBilledNotNull == billed)
						&& (c.idBilled == null || billed && c.idBilled.equals(b.billedRessource.id))
						&& (c.isTermnated == null || c.isTermnated == (billed || b.dateTimeEnd != null && b.dateTimeEnd <= now)))
				{
					found.add(b);
				}
			}
			found.sort(Comparator.comparing((XBillingRessource b) -> b.dateTimeStart == null ? 0L : -b.dateTimeStart).thenComparing(b -> b.id));
			answer = copy(found);
		}
		if (c.fillPatient)
		{
			for (final XBillingRessource b : answer)
			{
				b.patient = patients.byId(session, b.idPatientAnchor);
			}
		}
		return answer;
	}

	/**
	 * The bills that meet every criterion set: id, patient(s), professional, status, a balance
	 * owing (withSolde), dated up to the day of billedRessourceDate or, with
	 * billedRessourceDateEnd, between the two; a service of the bill matching the name (words
	 * starting its resource's, definition's or line's names or code), the code, the payers, the
	 * service types, the sector. Bills are finished services, so isTermnated does not narrow them;
	 * idBilledNotNull false finds none. Oldest first; the patient attached with fillPatient.
	 */
	private ArrayList<XBilledRessource> bills(final XSession session, final XBillCriteria criteria)
	{
		final XBillCriteria c = criteria == null ? new XBillCriteria() : criteria;
		final Store s = store(session);
		final ZoneId zone = zone(session);
		final ArrayList<XBilledRessource> answer;
		synchronized (s)
		{
			final ArrayList<XBilledRessource> found = new ArrayList<>();
			for (final XBilledRessource bill : s.bills.values())
			{
				if ((c.id == null || c.id.equals(bill.id))
						&& patientOf(c, bill.idPatientAnchor)
						&& (c.idProfessionnalAnchor == null || c.idProfessionnalAnchor.equals(bill.idProfessionnalAnchor))
						&& (c.billedStatus == null || c.billedStatus == bill.status)
						&& (!Boolean.TRUE.equals(c.withSolde) || bill.solde != null && ZERO.compareTo(bill.solde) < 0)
						&& !Boolean.FALSE.equals(c.idBilledNotNull)
						&& billedOn(bill.dateBilled, c.billedRessourceDate, c.billedRessourceDateEnd, zone)
						&& (isBlank(c.name) && isBlank(c.code) && c.responsablePmt == null && c.serviceType == null && c.idSecteur == null
								|| bill.lstBillingRessource.stream().anyMatch(b -> serviceMatches(b, c))))
				{
					found.add(bill);
				}
			}
			found.sort(Comparator.comparing((XBilledRessource b) -> b.dateBilled == null ? 0L : b.dateBilled).thenComparing(b -> b.id));
			answer = copy(found);
		}
		if (c.fillPatient)
		{
			for (final XBilledRessource bill : answer)
			{
				bill.patient = patients.byId(session, bill.idPatientAnchor);
			}
		}
		return answer;
	}

	private static boolean serviceMatches(final XBillingRessource b, final XBillCriteria c)
	{
		final XRessourceDefData x = b.ressourceDefData;
		final XRessourceDef d = x == null ? null : x.ressourceDef;
		final XRessource r = d == null ? null : d.ressource;
		if (r == null)
		{
			return false;
		}
		return words(c.name, r.nameFr, r.nameEn, r.code, d.nameFr, d.nameEn, x.nameFr, x.nameEn)
				&& (isBlank(c.code) || plain(r.code).startsWith(plain(c.code)))
				&& (c.responsablePmt == null || c.responsablePmt.isEmpty() || intersects(r.responsablePmt, c.responsablePmt))
				&& (c.serviceType == null || c.serviceType.isEmpty() || intersects(d.serviceType, c.serviceType))
				&& (c.idSecteur == null || c.idSecteur.equals(x.idSecteur));
	}

	private static boolean patientOf(final XBillCriteria c, final Integer patient)
	{
		return (c.idPatientAnchor == null || c.idPatientAnchor.equals(patient))
				&& (c.idPatientAnchors == null || patient != null && c.idPatientAnchors.contains(patient.intValue()));
	}

	/** From (UTC midnight of a day, as the search form sends it) alone: billed that day or before; with an end: between the two days. */
	private static boolean billedOn(final Long dateBilled, final Long from, final Long to, final ZoneId zone)
	{
		if (from == null && to == null)
		{
			return true;
		}
		if (dateBilled == null)
		{
			return false;
		}
		final long day = Instant.ofEpochMilli(dateBilled).atZone(zone).toLocalDate().toEpochDay();
		if (to == null)
		{
			return day <= Math.floorDiv(from, 86_400_000L);
		}
		return (from == null || Math.floorDiv(from, 86_400_000L) <= day) && day <= Math.floorDiv(to, 86_400_000L);
	}

	/** A definition or tax valid from debut to fin (yyyyMMdd, blank = open) covers the day (dayFrom1970). */
	private static boolean inForce(final String debut, final String fin, final int day)
	{
		final String d = java.time.LocalDate.ofEpochDay(day).format(DateTimeFormatter.BASIC_ISO_DATE);
		return (isBlank(debut) || debut.compareTo(d) <= 0) && (isBlank(fin) || d.compareTo(fin) <= 0);
	}

	/** Each word of the text starts a word of one of the names (accents and case aside); a blank text matches. */
	private static boolean words(final String text, final String... names)
	{
		if (isBlank(text))
		{
			return true;
		}
		final List<String> parts = new ArrayList<>();
		for (final String n : names)
		{
			for (final String p : plain(n).split("[\\s,'()/-]+"))
			{
				if (!p.isEmpty())
				{
					parts.add(p);
				}
			}
		}
		for (final String w : plain(text).split("[\\s,'()/-]+"))
		{
			if (!w.isEmpty() && parts.stream().noneMatch(p -> p.startsWith(w)))
			{
				return false;
			}
		}
		return true;
	}

	private static <E extends Enum<E>> boolean intersects(final Set<E> a, final Collection<E> b)
	{
		return a != null && b.stream().anyMatch(a::contains);
	}

	// ---------------------------------------------------------------- financial report and e-mail

	/**
	 * The financial report of the bills of the period (billedRessourceDate to
	 * billedRessourceDateEnd): by "product", one row per resource with the number of lines billed,
	 * their price and their discount; by "taxes", one row per tax with the number of lines taxed
	 * and the tax they bring. Deleted lines do not count; amounts to the cent.
	 */
	private ReturnObject report(final XSession session, final XBillCriteria criteria)
	{
		final String kind = criteria == null ? null : criteria.name;
		if (!"product".equals(kind) && !"taxes".equals(kind))
		{
			return error("Rapport financier inconnu : " + kind);
		}
		final XBillCriteria period = new XBillCriteria();
		period.billedRessourceDate = criteria.billedRessourceDate;
		period.billedRessourceDateEnd = criteria.billedRessourceDateEnd;
		period.idProfessionnalAnchor = criteria.idProfessionnalAnchor;
		final Map<String, XReportProduct> rows = new TreeMap<>();
		for (final XBilledRessource bill : bills(session, period))
		{
			for (final XBillingRessource b : bill.lstBillingRessource)
			{
				final XRessourceDefData x = b.ressourceDefData;
				final XRessource r = x == null || x.ressourceDef == null ? null : x.ressourceDef.ressource;
				for (final XBillingRessourceData line : b.billingRessourceDatas)
				{
					if (Boolean.TRUE.equals(line.isDeleted))
					{
						continue;
					}
					final BigDecimal prix = line.prix == null ? ZERO : line.prix;
					final BigDecimal escompte = line.escompte != null && ZERO.compareTo(line.escompte) < 0 ? prix.multiply(line.escompte) : ZERO;
					if ("product".equals(kind))
					{
						add(rows, r == null ? x == null ? null : x.nameFr : r.nameFr, r == null ? x == null ? null : x.nameEn : r.nameEn, prix, escompte);
						continue;
					}
					for (final XBillingRessourceDataTaxe t : line.billingRessourceDataTaxes)
					{
						if (t.taux != null && ZERO.compareTo(t.taux) < 0)
						{
							add(rows, t.nameFr, t.nameEn, prix.subtract(escompte).multiply(t.taux), null);
						}
					}
				}
			}
		}
		return ok(new ArrayList<>(rows.values()));
	}

	private static void add(final Map<String, XReportProduct> rows, final String nameFr, final String nameEn, final BigDecimal amount, final BigDecimal discount)
	{
		final XReportProduct row = rows.computeIfAbsent(String.valueOf(nameFr), k -> {
			final XReportProduct p = new XReportProduct();
			p.setNameFr(nameFr);
			p.setNameEn(nameEn);
			p.setQuantity(0);
			p.setPrix(0.0);
			p.setEscompte(discount == null ? null : 0.0);
			return p;
		});
		row.setQuantity(row.getQuantity() + 1);
		row.setPrix(BigDecimal.valueOf(row.getPrix()).add(amount).setScale(2, RoundingMode.HALF_UP).doubleValue());
		if (discount != null)
		{
			row.setEscompte(BigDecimal.valueOf(row.getEscompte()).add(discount).setScale(2, RoundingMode.HALF_UP).doubleValue());
		}
	}

	/**
	 * A patient's bills sent by e-mail to the address given: no mail leaves this machine, the
	 * sending (address and bill numbers) is kept in the patient's history.
	 */
	private ReturnObject sendByEmail(final XSession session, final String dest, final Object sent, final Integer idPat)
	{
		if (patients.byId(session, idPat) == null || isBlank(dest) || !dest.contains("@"))
		{
			return error("Courriel non envoyé : le patient et une adresse courriel valide sont requis");
		}
		final List<String> numbers = new ArrayList<>();
		if (sent instanceof Collection)
		{
			for (final Object o : (Collection<?>) sent)
			{
				if (o instanceof XBilledRessource && ((XBilledRessource) o).noFacture != null)
				{
					numbers.add(String.valueOf(((XBilledRessource) o).noFacture));
				}
			}
		}
		numbers.sort(null);
		appointments.keepSent(session, idPat, "courriel", dest.trim() + " : facture " + String.join(", ", numbers));
		return ok(null);
	}

	// ---------------------------------------------------------------- seed

	private XRessource fromSeed(final SeedRessource x, final Store s)
	{
		final XRessource r = new XRessource();
		r.initialize();
		r.id = seen(x.id);
		r.code = x.code;
		r.nameFr = x.nameFr;
		r.nameEn = x.nameEn;
		r.responsablePmt = EnumSet.noneOf(XResponsablePmt.class);
		for (final String p : x.payers)
		{
			r.responsablePmt.add(XResponsablePmt.valueOf(p));
		}
		for (final SeedDef sd : x.defs)
		{
			final XRessourceDef d = new XRessourceDef();
			d.initialize();
			d.id = seen(sd.id);
			d.nameFr = sd.nameFr;
			d.nameEn = sd.nameEn;
			d.tarifDebut = sd.debut;
			d.tarifFin = sd.fin;
			d.taxeDef = sd.taxe == null ? null : s.taxes.get(sd.taxe);
			d.serviceType = EnumSet.noneOf(XServiceType.class);
			for (final String t : sd.types)
			{
				d.serviceType.add(XServiceType.valueOf(t));
			}
			for (final SeedData sx : sd.datas)
			{
				final XRessourceDefData data = new XRessourceDefData();
				data.initialize();
				data.id = seen(sx.id);
				data.nameFr = sx.nameFr;
				data.nameEn = sx.nameEn;
				data.prixBaseInitial = sx.base;
				data.prixParUnit = sx.perUnit;
				data.unit = XRessourceUnit.valueOf(sx.unit);
				data.secteur = sx.secteur == null ? null : s.secteurs.get(sx.secteur);
				data.idProfessionnalAnchor = sx.professional;
				d.lstRessourceDefData.add(data);
			}
			r.lstRessourceDef.add(d);
		}
		r.setVersion(1);
		s.ressources.put(r.id, r);
		return r;
	}

	/** The service as the billing window makes it (BillingRessourceController.addNewBillingRessource), billed when the seed says so. */
	private void seedBilling(final SeedBilling x, final Store s)
	{
		XRessourceDefData data = null;
		for (final XRessource r : s.ressources.values())
		{
			for (final XRessourceDef d : r.lstRessourceDef)
			{
				for (final XRessourceDefData one : d.lstRessourceDefData)
				{
					data = one.id == x.data ? one : data;
				}
			}
		}
		final XBillingRessource b = new XBillingRessource();
		b.initialize();
		b.id = seen(x.id);
		b.idPatientAnchor = x.patient;
		b.dateTimeStart = Instant.parse(x.start).toEpochMilli();
		b.dateTimeEnd = x.end == null ? null : Instant.parse(x.end).toEpochMilli();
		b.idProfessionnalAnchor = x.professional;
		b.idSite = x.site;
		b.ressourceDefData = data;
		b.idRessourceDefData = x.data;
		final XBillingRessourceData line = new XBillingRessourceData();
		line.initialize();
		line.prix = data.prixBaseInitial.add(data.prixParUnit);
		line.createdDatetime = b.dateTimeStart;
		if (data.ressourceDef.taxeDef != null)
		{
			for (final XTaxeDefData part : data.ressourceDef.taxeDef.lstTaxeDefData)
			{
				final XBillingRessourceDataTaxe taxe = new XBillingRessourceDataTaxe();
				taxe.initialize();
				taxe.nameFr = part.nameFr;
				taxe.nameEn = part.nameEn;
				taxe.taux = part.taux;
				line.billingRessourceDataTaxes.add(taxe);
			}
		}
		b.billingRessourceDatas.add(line);
		if (x.bill == null)
		{
			saveBilling(s, b, false);
			return;
		}
		final XBilledRessource bill = new XBilledRessource();
		bill.initialize();
		bill.id = seen(x.bill.id);
		bill.noFacture = x.bill.number;
		bill.dateBilled = Instant.parse(x.bill.date).toEpochMilli();
		bill.idPatientAnchor = x.patient;
		bill.idProfessionnalAnchor = x.professional;
		bill.grandTotal = null;
		bill.solde = null;
		bill.lstBillingRessource.add(b);
		totals(bill);
		b.billedRessource = bill;
		saveBill(s, bill);
	}

	// ---------------------------------------------------------------- helpers

	/** A seed id: later ids follow it. */
	private int seen(final int id)
	{
		nextId.accumulateAndGet(id + 1, Math::max);
		return id;
	}

	private Integer idOf(final Integer id)
	{
		return id == null ? nextId.getAndIncrement() : seen(id);
	}

	private static int next(final Integer version)
	{
		return version == null ? 1 : version + 1;
	}

	/** A copy of stored records, as the client will read it (shared parts stay shared). */
	@SuppressWarnings("unchecked")
	private static <T> T copy(final T records)
	{
		return (T) LZMAClientSerialiser.deserialize(LZMAClientSerialiser.serialize(records));
	}

	private Store store(final XSession session)
	{
		return store(session.getClient().getClientCode());
	}

	private Store store(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new Store());
	}




}
