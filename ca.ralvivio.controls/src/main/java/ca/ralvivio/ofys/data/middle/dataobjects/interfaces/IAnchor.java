package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

// Objet Hibernate servant d'ancrage (interface de marquage)
public interface IAnchor extends IHibernateObject 
{

}
