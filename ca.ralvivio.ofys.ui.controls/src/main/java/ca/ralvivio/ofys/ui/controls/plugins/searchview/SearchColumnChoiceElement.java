/*
 * Keeps the column chooser's state for one search column: whether it is shown, its position in the
 * original column order, and a width value. A hidden column stays in the table at width 0 instead
 * of being removed.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

public class SearchColumnChoiceElement {
	
	private boolean active;
	
	private SearchColumn provider;

	private int oldWidth;

	private int width;

	private int originalOrder;
	
	public SearchColumnChoiceElement(SearchColumn provider, boolean active, int originalOrder) {
		this.active = active;
		this.provider = provider;
		// width is a snapshot taken here and changes only through setWidth; hiding and showing use
		// oldWidth instead.
		width = provider.getColumn().getWidth(); 
		setOriginalOrder(originalOrder);
	}

	public SearchColumn getProvider() {
		return provider;
	}

	public void setProvider(SearchColumn provider) {
		this.provider = provider;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;

		if((provider != null) && (!provider.getColumn().isDisposed())){
			// E.g. hiding a 120-pixel column saves 120 in oldWidth and sets the width to 0;
			// showing it again restores 120 and clears oldWidth. A disposed column, or a repeated
			// call with the same flag, changes nothing.
			if((!this.active)&&(provider.getColumn().getWidth() > 0)) {
				oldWidth = provider.getColumn().getWidth();
				provider.getColumn().setWidth(0);
			}
			else if((this.active)&&(provider.getColumn().getWidth() == 0)){
				provider.getColumn().setWidth(oldWidth);
				oldWidth = 0;
			}
		}
	}
	
	public String getColumnName(){
		return provider.getColumn().getText();
	}

	public int getOriginalOrder() {
		return originalOrder;
	}

	public void setOriginalOrder(int originalOrder) {
		this.originalOrder = originalOrder;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}
	
	
}
