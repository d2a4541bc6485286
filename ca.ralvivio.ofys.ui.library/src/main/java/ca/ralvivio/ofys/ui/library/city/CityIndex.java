/*
 * Provides city and province lookups against an H2 database that is copied out of a classpath
 * resource into the home directory. The first search initializes it, or initAsync does so in an
 * Eclipse Job: init copies the resource to a uniquely named file and opens a read-only JDBC
 * connection, trying up to three times. Each search holds both the object monitor and the
 * ReentrantLock. It binds the current province rank table into the query's thirteen leading
 * parameters through fillOrdering, then maps the rows to City or Province objects. dispose closes
 * the connection, and cleanupOldFilesAsync deletes database copies older than two days.
 */
package ca.ralvivio.ofys.ui.library.city;

import ca.ralvivio.ofys.city.City;
import ca.ralvivio.ofys.city.FindCityCriteria;
import ca.ralvivio.ofys.city.ICityIndex;
import ca.ralvivio.ofys.city.Province;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.services.IDisposable;

public class CityIndex implements IDisposable, ICityIndex {
	private static final Logger logger = Logger.getLogger(CityIndex.class.getName());
	/**
	 * Per-instance copy of the bundled database, replaced on every init attempt by initMvdbFile.
	 */
	private File mvdbFile;
	private Connection connection;
	/**
	 * Volatile so that a write made by init on the Job thread is visible to threads checking it in
	 * initAsync and the query methods.
	 */
	private volatile boolean initialized = false;
	/**
	 * Held by every public search and by the initialization Job, so background initialization and
	 * searches never touch the connection at the same time.
	 */
	private final ReentrantLock lock;
	private final String sqlWithText;
	private final String sqlNoText;
	private final String sqlByPostalCode;
	private final String sqlByCensusDivision;
	/**
	 * Province rank tables, where a lower value sorts first and "ELSE" fills the CASE ELSE slot
	 * for any other code. Several codes share a rank, so ties fall through to the type rank and
	 * then to the name.
	 */
	private final Map<String, Integer> QC_ORDERING = new HashMap<>();
	private final Map<String, Integer> NB_ORDERING = new HashMap<>();
	/**
	 * Table that fillOrdering reads. It defaults to QC_ORDERING and stays as last set, so
	 * findCities(criteria) also changes the order used by later findCities(text, limit) calls.
	 */
	private Map<String, Integer> ordering = QC_ORDERING;

	public CityIndex() {
		// Example: with this table a QC row gets sort 0, NB 1, ON 2 and BC 3, so a Town in QC
		// lists before a City in ON.
		this.QC_ORDERING.put("QC", 0);
		this.QC_ORDERING.put("NB", 1);
		this.QC_ORDERING.put("ON", 2);
		this.QC_ORDERING.put("AL", 3);
		this.QC_ORDERING.put("BC", 3);
		this.QC_ORDERING.put("NS", 3);
		this.QC_ORDERING.put("NU", 3);
		this.QC_ORDERING.put("SK", 3);
		this.QC_ORDERING.put("NL", 3);
		this.QC_ORDERING.put("NT", 3);
		this.QC_ORDERING.put("YT", 3);
		this.QC_ORDERING.put("PE", 3);
		this.QC_ORDERING.put("ELSE", 4);
		this.NB_ORDERING.put("NB", 0);
		this.NB_ORDERING.put("NS", 1);
		this.NB_ORDERING.put("PE", 2);
		this.NB_ORDERING.put("QC", 3);
		this.NB_ORDERING.put("AL", 4);
		this.NB_ORDERING.put("BC", 4);
		this.NB_ORDERING.put("NU", 4);
		this.NB_ORDERING.put("ON", 4);
		this.NB_ORDERING.put("SK", 4);
		this.NB_ORDERING.put("NL", 4);
		this.NB_ORDERING.put("NT", 4);
		this.NB_ORDERING.put("YT", 4);
		this.NB_ORDERING.put("ELSE", 5);
		this.lock = new ReentrantLock();
		// Fifteen parameters: the thirteen ranks in the order fillOrdering binds them, then the
		// REGEXP pattern over NAME_SEARCH, then the row limit. Column 7 is TYPE, which the mappers
		// read after skipping the computed sort and type2 columns.
		this.sqlWithText =
				"SELECT name, \n       province_code, \n       census_division, \n       postcode_area, \n       CASE \n         WHEN province_code = 'AL' THEN ? \n         WHEN province_code = 'BC' THEN ? \n         WHEN province_code = 'NB' THEN ? \n         WHEN province_code = 'NS' THEN ? \n         WHEN province_code = 'NU' THEN ? \n         WHEN province_code = 'ON' THEN ? \n         WHEN province_code = 'QC' THEN ? \n         WHEN province_code = 'SK' THEN ? \n         WHEN province_code = 'NL' THEN ? \n         WHEN province_code = 'NT' THEN ? \n         WHEN province_code = 'YT' THEN ? \n         WHEN province_code = 'PE' THEN ? \n         ELSE ? \n       END AS sort, \n       CASE \n         WHEN TYPE = 'City' THEN 0 \n         WHEN TYPE = 'Town' THEN 1 \n         WHEN TYPE = 'Village' THEN 2 \n         WHEN TYPE = 'Hamlet' THEN 3 \n         WHEN TYPE = 'Municipality' THEN 3 \n         WHEN TYPE = 'Unincorporated area' THEN 5 \n         ELSE 6 \n       END AS type2, \n       TYPE \nFROM ca_cities \nWHERE NAME_SEARCH REGEXP ? \nORDER BY sort, \n         type2 ASC, \n         name ASC limit ? \n";
		// Same query with no WHERE clause, so fourteen parameters: the thirteen ranks and the
		// limit.
		this.sqlNoText =
				"SELECT name, \n       province_code, \n       census_division, \n       postcode_area, \n       CASE \n         WHEN province_code = 'AL' THEN ? \n         WHEN province_code = 'BC' THEN ? \n         WHEN province_code = 'NB' THEN ? \n         WHEN province_code = 'NS' THEN ? \n         WHEN province_code = 'NU' THEN ? \n         WHEN province_code = 'ON' THEN ? \n         WHEN province_code = 'QC' THEN ? \n         WHEN province_code = 'SK' THEN ? \n         WHEN province_code = 'NL' THEN ? \n         WHEN province_code = 'NT' THEN ? \n         WHEN province_code = 'YT' THEN ? \n         WHEN province_code = 'PE' THEN ? \n         ELSE ? \n       END AS sort, \n       CASE \n         WHEN TYPE = 'City' THEN 0 \n         WHEN TYPE = 'Town' THEN 1 \n         WHEN TYPE = 'Village' THEN 2 \n         WHEN TYPE = 'Hamlet' THEN 3 \n         WHEN TYPE = 'Municipality' THEN 4 \n         WHEN TYPE = 'Unincorporated area' THEN 5 \n         ELSE 6 \n       END AS type2, \n       TYPE \nFROM ca_cities \nORDER BY sort, \n         type2 ASC, \n         name ASC limit ?";
		// The thirteen ranks, then a LIKE pattern on POSTCODE_AREA, then the limit.
		this.sqlByPostalCode = "SELECT name,  \n       province_code,  \n       census_division,  \n       postcode_area,  \n       CASE  \n         WHEN province_code = 'AL' THEN ? \n         WHEN province_code = 'BC' THEN ? \n         WHEN province_code = 'NB' THEN ? \n         WHEN province_code = 'NS' THEN ? \n         WHEN province_code = 'NU' THEN ? \n         WHEN province_code = 'ON' THEN ? \n         WHEN province_code = 'QC' THEN ? \n         WHEN province_code = 'SK' THEN ? \n         WHEN province_code = 'NL' THEN ? \n         WHEN province_code = 'NT' THEN ? \n         WHEN province_code = 'YT' THEN ? \n         WHEN province_code = 'PE' THEN ? \n         ELSE ? \n       END AS sort,  \n       CASE  \n         WHEN TYPE = 'City' THEN 0  \n         WHEN TYPE = 'Town' THEN 1  \n         WHEN TYPE = 'Village' THEN 2  \n         WHEN TYPE = 'Hamlet' THEN 3  \n         WHEN TYPE = 'Municipality' THEN 4  \n         WHEN TYPE = 'Unincorporated area' THEN 5  \n         ELSE 6  \n       END AS type2,  \n       TYPE  \nFROM ca_cities  \nwhere POSTCODE_AREA like ? \nORDER BY sort,  \n         type2 ASC,  \n         name ASC limit ?";
		// The thirteen ranks, then an exact census division, then the limit. Only City, Town and
		// Village rows qualify.
		this.sqlByCensusDivision = "SELECT name,  \n       province_code,  \n       census_division,  \n       postcode_area,  \n       CASE  \n         WHEN province_code = 'AL' THEN ? \n         WHEN province_code = 'BC' THEN ? \n         WHEN province_code = 'NB' THEN ? \n         WHEN province_code = 'NS' THEN ? \n         WHEN province_code = 'NU' THEN ? \n         WHEN province_code = 'ON' THEN ? \n         WHEN province_code = 'QC' THEN ? \n         WHEN province_code = 'SK' THEN ? \n         WHEN province_code = 'NL' THEN ? \n         WHEN province_code = 'NT' THEN ? \n         WHEN province_code = 'YT' THEN ? \n         WHEN province_code = 'PE' THEN ? \n         ELSE ? \n       END AS sort,  \n       CASE  \n         WHEN TYPE = 'City' THEN 0  \n         WHEN TYPE = 'Town' THEN 1  \n         WHEN TYPE = 'Village' THEN 2  \n         WHEN TYPE = 'Hamlet' THEN 3  \n         WHEN TYPE = 'Municipality' THEN 4  \n         WHEN TYPE = 'Unincorporated area' THEN 5  \n         ELSE 6  \n       END AS type2,  \n       TYPE  \nFROM ca_cities  \nwhere census_division = ? and type in ('City', 'Town', 'Village') \nORDER BY sort,  \n         type2 ASC,  \n         name ASC limit ?";
	}

	public void setOrdering(final ICityIndex.ORDERING o) {
		// Any value other than NB, null included, falls to the QC table.
		if (o == ICityIndex.ORDERING.NB) {
			this.setNBOrdering();
		} else {
			this.setQCOrdering();
		}
	}

	public void setQCOrdering() {
		this.ordering = QC_ORDERING;
	}

	public void setNBOrdering() {
		this.ordering = NB_ORDERING;
	}

	/**
	 * Returns without waiting. The lock here only guards the initialized check and the scheduling.
	 * The Job takes the same lock on its own thread, so it starts only after this method releases
	 * it. If a search takes the lock first, it initializes synchronously, and the Job's later init
	 * call then returns at once.
	 */
	public synchronized void initAsync() throws Exception {
		try {
			this.lock.lock();
			if (this.initialized) {
				return;
			}
			final Job job = new Job("Cities") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						CityIndex.this.lock.lock();
						CityIndex.this.init();
					} catch (final Exception e) {
						CityIndex.logger.log(Level.SEVERE, "Failed to init CityIndex", e);
						// Severity 4 is IStatus.ERROR, so the Jobs framework reports the failure
						// instead of treating the job as done.
						return new Status(4, "ca.ralvivio.ofys.ui.library", "Erreur lors de l'initialisation des villes");
					} finally {
						CityIndex.this.lock.unlock();
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} catch (final Exception exception) {
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Synchronized and returns at once once initialized. After three failed attempts it logs the
	 * last exception and returns normally, leaving connection null. Queries then fail inside their
	 * try blocks, log the error and return empty lists.
	 */
	protected synchronized void init() throws Exception {
		if (this.initialized) {
			return;
		}
		Exception exception = null;
		for (int i = 0; !this.initialized && i < 3; ++i) {
			try {
				// Each attempt writes a fresh copy, so a retry never reuses a partially written
				// file.
				this.initMvdbFile();
				Class.forName("org.h2.Driver");
				// H2 URLs name the database without its ".mv.db" extension. For example,
				// <home>/cities123_ab12c.mv.db becomes jdbc:h2:<home>/cities123_ab12c followed by
				// the semicolon-joined options.
				final String path = mvdbFile.getAbsolutePath().replace(".mv.db", "");
				final JoinList urlBuilder = new JoinList(";", new Object[] { String.format("jdbc:h2:%s", path) });
				urlBuilder.add("AUTO_RECONNECT=TRUE");
				urlBuilder.add("CACHE_SIZE=5000");
				urlBuilder.add("TRACE_LEVEL_FILE=0");
				// Opens the data read-only, which is enough because every statement here is a
				// SELECT.
				urlBuilder.add("ACCESS_MODE_DATA=r");
				final String url = urlBuilder.toString();
				this.connection = DriverManager.getConnection(url);
				this.initialized = true;
			} catch (final Exception e) {
				exception = e;
				CityIndex.logger.log(Level.INFO, "Failed to init city index, try count " + i, e);
			}
		}
		if (!this.initialized) {
			CityIndex.logger.log(Level.SEVERE, "Failed to init city index, after 3 tries", exception);
		}
	}

	// Copies the bundled database to a uniquely named file in the home directory
	private void initMvdbFile() throws IOException {
		// The name combines the current milliseconds with five random alphanumeric characters, so
		// two instances started in the same millisecond still get different files. The "cities"
		// prefix and ".mv.db" suffix are what cleanup matches.
		this.mvdbFile = new File(LibPlugin.OFYS_HOME_FILE,
				"cities" + System.currentTimeMillis() + "_" + new String(StringUtils.random(MiscUtil.alphanumericChars, 5)) + ".mv.db");
		FileUtil.saveToFile(this.mvdbFile, this.getClass().getResourceAsStream("cities.mv.db"));
	}

	/**
	 * Static and independent of any instance, so it can run before or without a CityIndex.
	 */
	public static void cleanupOldFilesAsync() {
		try {
			final Job job = new Job("Nettoyage des vieux fichiers ...") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						CityIndex.cleanup();
					} catch (final Exception e) {
						CityIndex.logger.log(Level.SEVERE, "Failed to clean cities old files", e);
						return new Status(4, "ca.ralvivio.ofys.ui.library", "Erreur lors du nettoyage des vieux fichiers");
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} catch (final Exception exception) {
		}
	}

	private static void cleanup() {
		try {
			final long now = System.currentTimeMillis();
			// listFiles returns null when the home path is not a readable directory. The length
			// access then throws into the outer catch, and nothing is deleted.
			final File[] listFiles = LibPlugin.OFYS_HOME_FILE.listFiles(new FileFilter() {
				@Override
				public boolean accept(final File pathname) {
					// Keeps only writable regular files named cities*.mv.db whose last
					// modification is more than two days before now. For example, at day 10 a file
					// from day 7 is deleted and one from day 9 is kept.
					if (pathname.isFile() && pathname.canWrite() && pathname.exists() && pathname.getName().startsWith("cities")
							&& pathname.getName().endsWith(".mv.db") && pathname.lastModified() < now - TimeUnit.DAYS.toMillis(2L)) {
						return true;
					}
					return false;
				}
			});
			final File[] array;
			final int length = (array = listFiles).length;
			for (int i = 0; i < length; ++i) {
				final File file = array[i];
				try {
					// Deletion failures are ignored per file, so one locked file does not stop the
					// rest.
					file.delete();
				} catch (final Exception exception) {}
			}
		} catch (final Exception exception2) {}
	}

	public synchronized List<Province> findProvinces(final String text) throws Exception {
		try {
			this.lock.lock();
			return this.queryProvinces(text);
		} finally {
			this.lock.unlock();
		}
	}

	private List<Province> queryProvinces(String text) throws Exception {
		if (!this.initialized) {
			this.init();
		}
		// If the text is blank after normalization, the else branch lists every province for the
		// current language.
		text = StringUtils.toAlphanumericExtended(text);
		PreparedStatement s = null;
		ResultSet rs = null;
		final List<Province> list = new ArrayList<Province>();
		try {
			if (StringUtils.isNotBlank(text)) {
				final String sql = "select code, name from PROVINCE where name_search like ? and ISO_LANGUAGE = ? order by name asc";
				s = this.connection.prepareStatement(sql);
				// Prefix match on the normalized name column. The language parameter picks the en
				// or fr rows, so names come back in the UI locale.
				s.setString(1, StringUtils.NormalizeToUppercase(text) + "%");
				s.setString(2, LocaleProvider.isEnglish() ? "en" : "fr");
			} else {
				final String sql = "select code, name from PROVINCE where ISO_LANGUAGE = ? order by name asc";
				s = this.connection.prepareStatement(sql);
				s.setString(1, LocaleProvider.isEnglish() ? "en" : "fr");
			}
			rs = s.executeQuery();
			while (rs.next()) {
				list.add(new Province(rs.getString(1), rs.getString(2)));
			}
		} catch (final Exception e) {
			CityIndex.logger.log(Level.SEVERE, "Failed to get value", e);
		} finally {
			closeAll(rs, s, null);
		}
		return list;
	}

	public synchronized List<City> findCitiesByPostalCode(final String postalCode, final int limit) throws Exception {
		try {
			this.lock.lock();
			return this.queryCitiesByPostalCode(postalCode, limit);
		} finally {
			this.lock.unlock();
		}
	}

	private List<City> queryCitiesByPostalCode(String postalCode, final int limit) throws Exception {
		if (!this.initialized) {
			this.init();
		}
		postalCode = StringUtils.toAlphanumericExtended(postalCode);
		// The capacity is the limit, so a negative limit throws IllegalArgumentException here,
		// before any query runs.
		final List<City> list = new ArrayList<City>(limit);
		// At least three characters must survive normalization; otherwise an empty list is
		// returned without querying.
		if (!StringUtils.isNotBlank(postalCode) || postalCode.length() < 3) {
			return list;
		}
		// Only the first three characters are used, uppercased. For example, a normalized "h2x1y4"
		// becomes the pattern "H2X%".
		postalCode = postalCode.trim().toUpperCase().substring(0, 3);
		PreparedStatement s = null;
		ResultSet rs = null;
		try {
			s = this.connection.prepareStatement(this.sqlByPostalCode);
			int i = 1;
			i = this.fillOrdering(s, i);
			s.setString(i++, postalCode + "%");
			s.setInt(i++, limit);
			rs = s.executeQuery();
			while (rs.next()) {
				final City city = new City();
				city.name = rs.getString(1);
				city.province = rs.getString(2);
				city.censusDivision = rs.getString(3);
				city.postcodeArea = rs.getString(4);
				city.type = rs.getString(7);
				list.add(city);
			}
		} catch (final Exception e) {
			CityIndex.logger.log(Level.SEVERE, "Failed to get value", e);
		} finally {
			closeAll(rs, s, null);
		}
		// Widens the result with the census division of the first, best-ranked match. This appends
		// up to another limit rows of cities, towns and villages, so the list can reach twice the
		// limit before duplicates are dropped.
		if (list.size() > 0) {
			try {
				s = this.connection.prepareStatement(this.sqlByCensusDivision);
				int i = 1;
				i = this.fillOrdering(s, i);
				s.setString(i++, list.get(0).censusDivision);
				s.setInt(i++, limit);
				rs = s.executeQuery();
				while (rs.next()) {
					final City city = new City();
					city.name = rs.getString(1);
					city.province = rs.getString(2);
					city.censusDivision = rs.getString(3);
					city.postcodeArea = rs.getString(4);
					city.type = rs.getString(7);
					list.add(city);
				}
			} catch (final Exception e) {
				CityIndex.logger.log(Level.SEVERE, "Failed to get value", e);
			} finally {
				closeAll(rs, s, null);
			}
		}
		// Drops entries equal under City.equals while keeping first-seen order, so the direct
		// postal-code matches stay ahead of the census-division additions.
		return new ArrayList<City>(new LinkedHashSet<City>(list));
	}

	/**
	 * Binds the ranks in the same order as the CASE branches: AL, BC, NB, NS, NU, ON, QC, SK, NL,
	 * NT, YT, PE, ELSE. It returns the next free index, which is 14 when starting from 1. Each key
	 * must be in the current table, because a missing one unboxes null and throws; both tables
	 * hold all thirteen.
	 */
	private int fillOrdering(final PreparedStatement s, int i) throws SQLException {
		s.setInt(i++, this.ordering.get("AL"));
		s.setInt(i++, this.ordering.get("BC"));
		s.setInt(i++, this.ordering.get("NB"));
		s.setInt(i++, this.ordering.get("NS"));
		s.setInt(i++, this.ordering.get("NU"));
		s.setInt(i++, this.ordering.get("ON"));
		s.setInt(i++, this.ordering.get("QC"));
		s.setInt(i++, this.ordering.get("SK"));
		s.setInt(i++, this.ordering.get("NL"));
		s.setInt(i++, this.ordering.get("NT"));
		s.setInt(i++, this.ordering.get("YT"));
		s.setInt(i++, this.ordering.get("PE"));
		s.setInt(i++, this.ordering.get("ELSE"));
		return i;
	}

	public synchronized List<City> findCities(final FindCityCriteria criteria) throws Exception {
		try {
			this.lock.lock();
			// The ordering is set under the lock, so it cannot change between binding and
			// executing this query.
			this.setOrdering(criteria.getOrdering());
			return this.queryCities(criteria.getText(), criteria.getLimit());
		} finally {
			this.lock.unlock();
		}
	}

	public synchronized List<City> findCities(final String text, final int limit) throws Exception {
		try {
			this.lock.lock();
			return this.queryCities(text, limit);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Unlike the province and postal-code searches, the text is passed to NormalizeToUppercase
	 * only, without toAlphanumericExtended.
	 */
	private List<City> queryCities(final String text, final int limit) throws Exception {
		if (!this.initialized) {
			this.init();
		}
		PreparedStatement s = null;
		ResultSet rs = null;
		final List<City> list = new ArrayList<City>(limit);
		try {
			if (StringUtils.isNotBlank(text)) {
				s = this.connection.prepareStatement(this.sqlWithText);
				int i = 1;
				i = this.fillOrdering(s, i);
				// Builds \bTEXT\w*\b, which matches any NAME_SEARCH value containing a word that
				// starts with the normalized text. For example, "mont" becomes \bMONT\w*\b.
				s.setString(i++, "\\b" + StringUtils.NormalizeToUppercase(text) + "\\w*\\b");
				s.setInt(i++, limit);
			} else {
				s = this.connection.prepareStatement(this.sqlNoText);
				int i = 1;
				i = this.fillOrdering(s, i);
				s.setInt(i++, limit);
			}
			rs = s.executeQuery();
			while (rs.next()) {
				final City c = new City();
				c.name = rs.getString(1);
				c.province = rs.getString(2);
				c.censusDivision = rs.getString(3);
				c.postcodeArea = rs.getString(4);
				// Columns 5 and 6 are the computed sort keys, so TYPE is read from column 7.
				c.type = rs.getString(7);
				list.add(c);
			}
		} catch (final Exception e) {
			CityIndex.logger.log(Level.SEVERE, "Failed to get value", e);
		} finally {
			closeAll(rs, s, null);
		}
		return list;
	}

	@Override
	public synchronized void dispose() {
		closeAll(null, null, this.connection);
		this.mvdbFile.deleteOnExit();
	}

	/**
	 * Each close has its own try, so one failure does not skip the others. Null arguments are
	 * skipped, which lets callers close just a statement pair or just the connection.
	 */
	protected static void closeAll(final ResultSet rs, final Statement stmt, final Connection conn) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (final Exception e) {
			CityIndex.logger.log(Level.WARNING, "Cannot close ResultSet", e);
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (final Exception e) {
			CityIndex.logger.log(Level.WARNING, "Cannot close Statement", e);
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (final SQLException e) {
			CityIndex.logger.log(Level.WARNING, "Cannot close Connection", e);
		}
	}
}
