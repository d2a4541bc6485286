package ca.ralvivio.ofys.client.modules.eform.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Registry of IMetaDataType prototypes, filled from the extension point on first use. fromValue
 * hands out getNewInstance results.
 */
public class MetaDataType
{
  private static final Logger logger                      = Logger.getLogger("ca.ralvivio.eform.client.metadata.MetaDataType");

  // Pour que la class soit unique
  private static MetaDataType instance;

  // Liste des MetaDataType et de leurs implémenation
  private List<IMetaDataType<?>>      dataTypes           = new ArrayList<IMetaDataType<?>>();

  // Identifiant de l'extension pour la gestion des metadonnées
  private static final String METADATATYPE_EXTENSION_ID = "ca.ralvivio.ofys.data.client.dataaccess.metadatatypes";

  private MetaDataType()
  {

  }

  // Prendre l'instance de MetaDataType et la générer au besoin
  private static MetaDataType getInstance()
  {
    // There is no locking here. instance is set before the extensions load because add() calls
    // getInstance() again; in the reverse order it would recurse.
    if (instance == null)
    {
      instance = new MetaDataType();
      setExtensionMetaDataType();
    }
    return instance;
  }

  // Ajouter une implémentation de MetaDataType à la liste
  public static void add(final IMetaDataType<?> imdt)
  {
    getInstance().dataTypes.add(imdt);
  }

  // Prendre un type particulier
  public static IMetaDataType<?> fromValue(final int value)
  {
    // The first registered type wins when two share a value; an unknown value gives null.
    for (final IMetaDataType<?> imdt : getInstance().dataTypes)
      if (imdt.getValue() == value)
        return imdt.getNewInstance();
    return null;
  }

  // Permet de remplir l'implémentation des metaDataType via les extensions
  // Les extensions implémentent des classes allant dans les metaDataTypes
  private static void setExtensionMetaDataType()
  {
    final IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(METADATATYPE_EXTENSION_ID);
    for (final IConfigurationElement e : config)
    {
      Object factory;
      try
      {
        // c'est une classe implémentant IMetaDataType, et que l'on veut convertir en objet javas
        // Donc on veut prendre l'attribut de l'extension qui est la généré java et non la brute
        final String factoryClass = e.getAttribute("class");
        final String dataClass = e.getAttribute("dataClass");
        // Entries lacking either attribute are skipped. Only the class attribute is instantiated.
        if (factoryClass != null && dataClass != null)
        {
          factory = e.createExecutableExtension("class");
          // Objects that do not implement IMetaDataType are dropped without a log message.
          if (factory instanceof IMetaDataType)
          {
            final IMetaDataType<?> dataType = (IMetaDataType<?>) factory;
            System.out.println(dataType);
            // On le rajoute à la liste
            add(dataType);
          }
        }
      }
      catch (final CoreException ex)
      {
        // A failing extension is logged and skipped, so the others still load.
        logger.log(Level.WARNING, "Failed to load prSubComposite " + e, ex);
      }

    }
  }

}
