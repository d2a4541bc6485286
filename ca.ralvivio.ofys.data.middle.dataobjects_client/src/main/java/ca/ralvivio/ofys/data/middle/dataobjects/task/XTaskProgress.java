package ca.ralvivio.ofys.data.middle.dataobjects.task;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Maps task progress steps to stored integer codes and to message keys for labels. The codes 0, 1,
 * 2, 20, 40, 60, 80 and 100 are not contiguous, so from matches on value, never on ordinal; null
 * or unknown codes give null. XTask writes a null progress as 0, which reads back as SO.
 */
public enum XTaskProgress implements EnumWithValue<XTaskProgress> {
	SO(0, "SO"),
	RECU(1, "XTaskProgress.RECU"), 
	EN_COURS2(2, "XTaskProgress.COURS2"), 
	EN_COURS20(20, "XTaskProgress.COURS20"), 
	EN_COURS40(40, "XTaskProgress.COURS40"), 
	EN_COURS60(60, "XTaskProgress.COURS60"), 
	EN_COURS80(80, "XTaskProgress.COURS80"), 
	EN_COURS100(100, "XTaskProgress.COURS100");
	
	private final String text;
	public final int value;
	
	XTaskProgress(final int value, final String text) {
		this.value = value;
		this.text = text;
	}

	public static XTaskProgress from(final Integer value) {
		if (value != null) {
			final int v = value;
			for (final XTaskProgress o: values()) {
				if (o.value == v)
					return o;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return Messages.getString(text);
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public XTaskProgress fromValue(Integer id) {
		return from(id);
	}

}
