/*
 * Composes statuses into a tree in which children may themselves be MultiStatus instances.
 * Severity, the OK checks, messages and lookups are answered from the children rather than from
 * the node's own fields. getSeverity takes the highest child severity in enum order, and isOK and
 * isOkToProceed require every child to pass. getMessage puts the root message ahead of non-OK
 * child messages. Lookups by code or severity and flattening walk nested children depth first.
 */
package ca.ralvivio.ofys.status;

import ca.ralvivio.ofys.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MultiStatus extends Status {

	private static final long serialVersionUID = 1L;
	/**
	 * Live list: getChildrens and setChildrens share it with callers, while getChildren returns an
	 * array copy.
	 */
	private List<IStatus> childrens = new ArrayList<IStatus>();

	public List<IStatus> getChildrens() {
		return this.childrens;
	}

	public MultiStatus() {
		this("", null);
	}

	public MultiStatus(String message) {
		this(message, null);
	}

	public MultiStatus(Severity severity) {
		super(severity);
	}

	public MultiStatus(Severity severity, String message, Throwable exception) {
		super(severity, message, exception);
	}

	public MultiStatus(String message, Throwable exception) {
		super(Severity.OK, message, exception);
	}

	public IStatus[] getChildren() {
		return this.childrens.toArray(new IStatus[this.childrens.size()]);
	}

	public void add(IStatus status) {
		if(status == null)
			return;
		if(status == this)
			throw new IllegalArgumentException("status cant be this");
		// The stored root severity follows the latest child; the root message stays the one given
		// at construction.
		this.setSeverity(status.getSeverity());
		this.childrens.add(status);
	}

	@Override
	public void setData(Serializable data) {
		super.setData(data);
	}

	@Override
	public Severity getSeverity() {
		// Severity comes only from the children in Severity order. An empty MultiStatus therefore
		// reports OK whatever its stored severity, and INFO plus ERROR children give ERROR.
		Severity s = Severity.OK;
		for (IStatus child : this.childrens) {
			s = MultiStatus.max(s, child.getSeverity());
		}
		return s;
	}

	private static Severity max(Severity s1, Severity s2) {
		if(s1.compareTo(s2) < 0)
			return s2;
		return s1;
	}

	public String getRootMessage() {
		return super.getMessage();
	}

	@Override
	public String getMessage() {
		List<String> messages = new ArrayList<String>(this.childrens.size() + 1);
		String message = super.getMessage();
		// A non-empty root message is followed by an empty entry; root "Save" with an ERROR child
		// "Disk full" gives ["Save", "", "Disk full"] before StringUtils.join with "\r\n".
		if(message.length() != 0) {
			messages.add(message);
			messages.add("");
		}
		for (IStatus child : this.childrens) {
			if(!child.isOK()) {
				message = child.getMessage();
				if(message != null && message.length() != 0)
					messages.add(message);
			}
		}
		return StringUtils.join(messages, "\r\n");
	}

	@Override
	public boolean isOK() {
		IStatus child;
		boolean ok = true;
		// An empty list leaves ok true; the loop stops at the first child that is not OK, and a
		// nested MultiStatus answers through its own children.
		for (Iterator<IStatus> it = this.childrens.iterator(); it.hasNext();) {
			child = it.next();

			ok &= child.isOK();
			if(!ok)
				break;
		}
		return ok;
	}

	@Override
	public boolean isOkToProceed() {
		boolean okToProceed = true;
		for (IStatus child : this.childrens) {
			okToProceed = okToProceed && child.isOkToProceed();
			if(!okToProceed)
				break;
		}
		return okToProceed;
	}

	@Override
	public IStatus getStatus(String code) {
		return getChildByCode(code);
	}

	public IStatus getChildByCode(String code) {
		if(code == null)
			throw new IllegalArgumentException();
		for (IStatus child : this.childrens) {
			// A nested MultiStatus is searched through its children, but its own code is never
			// compared; the first match in depth-first order wins.
			if(child instanceof MultiStatus) {
				IStatus res = ((MultiStatus) child).getChildByCode(code);
				if(res != null)
					return res;
				continue;
			}
			if(child.getCode().equals(code))
				return child;
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MultiStatus ");
		sb.append(super.getCode() + ", ");
		sb.append(super.getMessage() + ", ");
		sb.append(getException() + ", ");

		sb.append("[");
		int size = this.childrens.size();
		for (int i = 0; i < size; i++) {
			IStatus child = this.childrens.get(i);
			// OK children are skipped, and the root part uses the stored message, not the combined
			// getMessage.
			if(child == Status.OK_STATUS || child.isOK())
				continue;
			sb.append(child);
			if(i < size - 1)
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

	public List<IStatus> getFlattenedNonOKChildren() {
		return getFlattenedNonOKChildren(this);
	}

	/**
	 * Only non-OK leaves are collected; MultiStatus nodes themselves never appear, whatever their
	 * severity.
	 */
	private List<IStatus> getFlattenedNonOKChildren(MultiStatus child) {
		List<IStatus> newChildren = new ArrayList<IStatus>(this.childrens.size());
		IStatus status;
		for (IStatus element : child.childrens) {
			status = element;
			if(status instanceof MultiStatus) {
				newChildren.addAll(getFlattenedNonOKChildren((MultiStatus) status));
				continue;
			}
			if(!status.isOK())
				newChildren.add(status);
		}
		return newChildren;
	}

	@Override
	public IStatus getStatus(Severity severity) {
		if(severity == null)
			throw new IllegalArgumentException();
		// For OK, direct children come first; a MultiStatus child counts when all its children are
		// OK, including when it has none.
		if(severity == Severity.OK) {
			for (IStatus child : this.childrens)
				if(child.isOK())
					return child;
		}
		// no direct match, search the children recursively
		IStatus status;
		// Otherwise each child answers for itself: a plain Status returns itself on an exact
		// severity match, and a MultiStatus recurses.
		for (IStatus child : this.childrens) {
			status = child.getStatus(severity);
			if(status != null)
				return status;
		}
		return null;
	}

	public void setChildrens(List<IStatus> childrens) {
		this.childrens = childrens;
	}
}
