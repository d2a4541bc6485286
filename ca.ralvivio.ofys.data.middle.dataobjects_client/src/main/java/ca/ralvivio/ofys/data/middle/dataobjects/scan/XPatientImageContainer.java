/*
 * Groups several patient images into one editable unit whose validity and dirty state come
 * entirely from the images it holds. Validation walks every image and merges each result into a
 * single MultiStatus. The wrapper has no identity of its own: getId returns null, and setId and
 * initialize do nothing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;

import java.util.List;

public final class XPatientImageContainer extends EditableDataObject
{
	private static final long serialVersionUID = 1L;

	private IEditableDataObjectList<XPatientImage> patientImages = new EditableDataObjectList<XPatientImage>();

	public XPatientImageContainer()
	{
		super();
	}

	public XPatientImageContainer(
			final List<? extends XPatientImage> c)
	{
		// Fills the list with the given images and sets no new or updated state on the container
		// itself.
		this.patientImages.addAll(c);
	}

	public IEditableDataObjectList<XPatientImage> getImages()
	{
		return this.patientImages;
	}

	@Override
	@Deprecated
	public Integer getId()
	{
		return null;
	}

	@Override
	@Deprecated
	public void initialize()
	{
	}

	@Override
	@Deprecated
	public void setId(
			final Integer id)
	{
	}

	@Override
	public IStatus valid()
	{
		final MultiStatus status = new MultiStatus();
		// An empty container yields a MultiStatus with no child statuses.
		for (final IMinimalEditableDataObject o : this.getImages())
			status.add(o.valid());
		return status;
	}

	@Override
	public IStatus validQuestion()
	{
		final MultiStatus status = new MultiStatus();
		for (final IMinimalEditableDataObject o : this.getImages())
			status.add(o.validQuestion());
		return status;
	}

	@Override
	public boolean isDirty()
	{
		// Only the images count; any updated state set on the container itself is ignored.
		return this.patientImages.isDirty();
	}

	@Override
	public XPatientImageContainer clone()
	{
		final XPatientImageContainer c = (XPatientImageContainer) super.clone();
		// The list gets its own clone, so adding or removing images in the copy leaves the
		// original's list alone.
		c.patientImages = (IEditableDataObjectList<XPatientImage>) this.patientImages.clone();
		return c;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return String.format("XPatientImageContainer [patientImages=%s]", this.patientImages);
	}
}
