/*
 * Holds one run of a stored search. The server copies the order's id, name and template into it
 * through set, together with the run time, user, count and error, and the client reads it through
 * the getters and shows format as its title. Only id has a setter of its own, so the other fields
 * change together or not at all.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The outcome of a stored patient search (XSearchOrder) run on the server: when it ran, for which
 * order and user, how many patients it found, or the error it stopped on. The found ids are
 * fetched apart (CommonAccessorClient.getSearchResultIds).
 */
public final class XSearchResult extends EditableDataObject {
	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Time in milliseconds.
	 */
	private Long datetime;
	private Integer orderId;
	private String orderName;
	private String orderTemplateXml;
	private Integer userId;
	private Integer total;
	private String errorMessage;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public Long getDatetime() {
		return datetime;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getOrderTemplateXml() {
		return orderTemplateXml;
	}

	public Integer getUserId() {
		return userId;
	}

	public Integer getTotal() {
		return total;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * What the server fills in when it runs an order.
	 */
	public void set(Long datetime, XSearchOrder order, Integer userId, Integer total, String errorMessage) {
		// order must not be null. Its id, name and template are stored as they are when set runs,
		// so a later setter call on the order does not reach this result.
		this.datetime = datetime;
		this.orderId = order.getId();
		this.orderName = order.getName();
		this.orderTemplateXml = order.getTemplateXml();
		this.userId = userId;
		this.total = total;
		this.errorMessage = errorMessage;
	}

	/**
	 * "yyyy-MM-dd HH:mm  order name", the title of the result.
	 */
	public String format() {
		// A null datetime or a null name becomes an empty part, but the two separating spaces
		// stay, so both null give a string of two spaces. The formatter is built on each call and
		// follows the default time zone.
		String date = datetime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(datetime.longValue()));
		return date + "  " + (orderName == null ? "" : orderName);
	}

	@Override
	public XSearchResult clone() {
		return (XSearchResult) super.clone();
	}

	@Override
	public String toString() {
		return "XSearchResult [id=" + id + ", orderId=" + orderId + ", orderName=" + orderName + ", total=" + total + "]";
	}
}
