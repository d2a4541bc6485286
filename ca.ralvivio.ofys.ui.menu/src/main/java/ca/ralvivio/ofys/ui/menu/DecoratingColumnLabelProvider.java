/*
 * Wraps a ColumnLabelProvider. Text and image pass through the optional decorator, and fonts,
 * colours and tooltips are delegated as is. Listeners go to all three objects, and disposal
 * reaches the wrapped provider, so the pair behaves as one provider.
 */
package ca.ralvivio.ofys.ui.menu;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Column label provider that takes texts, images, fonts, colours and tooltips from another one
 * and passes the text and image through the workbench decorator, when there is one.
 */
public class DecoratingColumnLabelProvider extends ColumnLabelProvider {

	private final ColumnLabelProvider provider;

	private final ILabelDecorator decorator;

	/**
	 * provider is used without null checks, so a null provider fails on the first call; decorator
	 * may be null.
	 */
	public DecoratingColumnLabelProvider(ColumnLabelProvider provider, ILabelDecorator decorator) {
		this.provider = provider;
		this.decorator = decorator;
	}

	@Override
	public String getText(Object element) {
		String text = provider.getText(element);
		if (decorator != null) {
			String decorated = decorator.decorateText(text, element);
			// A decorator returns null when it has nothing to add, so the undecorated text is
			// kept.
			if (decorated != null) {
				return decorated;
			}
		}
		return text;
	}

	@Override
	public Image getImage(Object element) {
		Image image = provider.getImage(element);
		if (decorator != null) {
			Image decorated = decorator.decorateImage(image, element);
			// Same rule for images.
			if (decorated != null) {
				return decorated;
			}
		}
		return image;
	}

	@Override
	public Font getFont(Object element) {
		return provider.getFont(element);
	}

	@Override
	public Color getForeground(Object element) {
		return provider.getForeground(element);
	}

	@Override
	public Color getBackground(Object element) {
		return provider.getBackground(element);
	}

	@Override
	public String getToolTipText(Object element) {
		return provider.getToolTipText(element);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		// Registered on the wrapper, the provider and the decorator, so a label change from any of
		// them reaches the viewer.
		super.addListener(listener);
		provider.addListener(listener);
		if (decorator != null) {
			decorator.addListener(listener);
		}
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		super.removeListener(listener);
		provider.removeListener(listener);
		if (decorator != null) {
			decorator.removeListener(listener);
		}
	}

	@Override
	public void dispose() {
		// The decorator is not disposed here; only the wrapped provider's lifetime is tied to this
		// one.
		provider.dispose();
		super.dispose();
	}
}
