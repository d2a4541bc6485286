package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Redeclared public with no throws clause, so callers need no catch block.
 */
public interface ICloneable extends Cloneable
{
	// retorune une autre instance de l'objet avec les valeurs primitives (pas une copie profonde...)
	Object clone();
}
