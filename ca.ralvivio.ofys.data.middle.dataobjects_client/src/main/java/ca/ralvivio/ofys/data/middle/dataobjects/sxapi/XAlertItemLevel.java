package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import java.io.Serializable;

/**
 * Liste les différents niveaux pour les 4 types d'alerte possibles d'un drugItem
 * 
 */
public final class XAlertItemLevel implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int interAction; // niveau de l'alerte interaction
	public int food; // niveau d'alerte de nourriture
	public int alcohol; // niveau d'alerte d'alcool
	public int grapeFruit; // niveau d'alerte de pamplemousse

	/**
	 * The argument order is interaction, food, alcohol, grapefruit. getDrugAlertLevel puts 100 in
	 * every slot the alert does not concern.
	 */
	public XAlertItemLevel(int ia, int f, int a, int g)
	{
		this.interAction = ia;
		this.food = f;
		this.alcohol = a;
		this.grapeFruit = g;
	}

	@Override
	public String toString()
	{
		return String.format("XAlertItemLevel [interAction=%s, food=%s, alcohol=%s, grapeFruit=%s]", this.interAction, this.food, this.alcohol, this.grapeFruit);
	}

}
